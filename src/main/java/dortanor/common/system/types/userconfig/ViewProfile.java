/*
 * Holds one view profile: an EventContainerId, a numeric view id, a name and a flag telling
 * whether events are fetched for the view, and converts them to and from an ObjectStateHolder. The
 * constructor restores the id first and then reads the three "viewprofile_*" attributes, and
 * toObjectStateHolder writes them back under the same keys. Both conversions catch every exception
 * and log it.
 */
package dortanor.common.system.types.userconfig;

import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.events.EventContainerId;

import com.mercury.topaz.cmdb.shared.model.link.id.CmdbLinkID;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

import org.apache.log4j.Category;

public class ViewProfile {
    public ViewProfile() {
    }
    /**
     * Keeps this placeholder id whenever restoreId fails or the no-argument constructor is used.
     */
    private EventContainerId viewProfileID = EventContainerId.OBJET_ID_UKNKOWN;
    /**
     * Filled from "viewprofile_symbolid" and read and written by getID and setID; it is separate
     * from viewProfileID.
     */
    private int viewID;
    private String name = "";
    private boolean getEvents;
    static Category cat = Category.getInstance(ViewProfile.class.getName());

    /**
     * Fields are filled in order, so an exception keeps the values already read, leaves the rest
     * at their defaults, and is logged instead of thrown.
     */
    public ViewProfile(ObjectStateHolder objectStateHolder) {
        try {
            viewProfileID = EventContainerId.Factory.restoreId(objectStateHolder);
            AttributeStateHolder viewProfileASH = objectStateHolder.getAttribute("viewprofile_name");

            if ((viewProfileASH != null) && (viewProfileASH.getStringValue() != null)) {
                this.name = viewProfileASH.getStringValue();
            }

            viewProfileASH = objectStateHolder.getAttribute("viewprofile_symbolid");
            if (viewProfileASH != null) {
                viewID = viewProfileASH.getIntegerValue();
            }

            // This key has the same spelling as the one written in toObjectStateHolder; changing
            // one without the other breaks the round trip.
            viewProfileASH = objectStateHolder.getAttribute("viewprofile_getevetns");
            if (viewProfileASH != null) {
                getEvents = viewProfileASH.getBooleanValue();
            }
        }
        catch (Exception e) {
            cat.error("create ViewProfiles ", e);
        }
    }

    public void setID(int id) {
        viewID = id;
    }

    public int getID() {
        return viewID;
    }

    public EventContainerId getViewProfileID() {
        return viewProfileID;
    }

    public void setViewName(String viewName) {
        name = viewName;
    }

    public String getViewName() {
        return name;
    }

    public void setGetEvents(boolean getEventsOnView) {
        getEvents = getEventsOnView;
    }

    public boolean isEventsOnView() {
        return getEvents;
    }

    /**
     * The holder is keyed by a link id when the profile id is a link and by an object id
     * otherwise; if building it fails, the error is logged and null is returned.
     */
    public ObjectStateHolder toObjectStateHolder() {
        try {
            ObjectStateHolder oSH;
            if (viewProfileID.isLink()) {
                CmdbLinkID linkId = EventContainerId.getLinkId(viewProfileID);
                oSH = new ObjectStateHolder("viewprofile", 6,
                                            linkId);
            }
            else {
                CmdbObjectID objectId = EventContainerId.getObjectId(viewProfileID);
                oSH = new ObjectStateHolder("viewprofile", 6,
                                            objectId);
            }

            oSH.setAttribute(new AttributeStateHolder("viewprofile_name", name));
            oSH.setAttribute(new AttributeStateHolder("viewprofile_symbolid", new Integer(viewID)));
            oSH.setAttribute(new AttributeStateHolder("viewprofile_getevetns",
                Boolean.valueOf(getEvents), 0));
            return oSH;
        }
        catch (Exception e) {
            cat.error("ViewProfiles toObjectStateHolder ", e);
            return null;
        }
    }
}
