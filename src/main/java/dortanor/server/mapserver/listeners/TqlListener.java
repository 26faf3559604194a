/*
 * Turns changes in a customer's TQL results into view updates through one local management API and
 * context, both created once in the constructor and shared by every callback. A chunked
 * notification looks up every view that uses the pattern and rebuilds each one. Add, remove and
 * update notifications are each converted by convertTqlNotificationDataToEventMsg into an event
 * message, and only the event id differs between them. That event is then inserted as a PQL event.
 * Errors in these callbacks are logged and not passed back to the notifier, except for exceptions
 * other than MamResponseException during the view lookup in onChunkedNotification.
 */
package dortanor.server.mapserver.listeners;

import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.EventMessage;
import dortanor.common.system.types.events.EventContainerId;
import dortanor.common.system.types.vectors.CmdbIdsVector;
import dortanor.framework.client.manage.api.MamApi;
import dortanor.framework.client.manage.api.impl.MamApiFactory;
import dortanor.framework.shared.base.log.MamLogFactory;
import dortanor.framework.shared.manage.MamContext;
import dortanor.framework.shared.manage.customer.id.MamCustomerID;
import dortanor.framework.shared.manage.impl.MamContextFactory;
import dortanor.framework.shared.manage.impl.MamResponseException;
import dortanor.framework.shared.view.operation.query.impl.ViewOperationGetViewIdsOfTql;
import dortanor.framework.shared.view.operation.update.impl.ViewOperationInsertPqlEvent;
import dortanor.framework.shared.view.operation.update.impl.ViewOperationRebuildView;

import com.mercury.infra.utils.logger.Log;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;
import com.mercury.topaz.cmdb.shared.tql.change.TqlNotificationData;
import com.mercury.topaz.cmdb.shared.tql.change.manage.AbstractTqlChangeListenerFineGrained;
import com.mercury.topaz.cmdb.shared.tql.definition.Pattern;
import com.mercury.topaz.cmdb.shared.tql.definition.id.CmdbPatternID;
import com.mercury.topaz.cmdb.shared.tql.result.TqlResultMap;
import com.mercury.topaz.cmdb.shared.tql.result.version.CmdbVersion;

import java.util.Date;
import java.util.Vector;

import org.apache.log4j.Category;

/**
 * This TqlChangeListener listens to TQL result changes of a customer.
 * It converts the change information to an event and inserts it through the local API.
 */

public class TqlListener extends
		AbstractTqlChangeListenerFineGrained {
	protected static Log notifLog = MamLogFactory.getNotificationLog();

    protected static Category cat = Category.getInstance(TqlListener.class.getName());

    /**
     * Converted once from the base listener's context, so every operation this listener runs uses
     * the same context.
     */
    private MamContext _mamcontext;
    MamApi _localApi = null;

    public TqlListener(MamCustomerID customerID){
      super(MamCustomerID.Factory.convert(customerID));
      _mamcontext = MamContextFactory.convert(getContext());
      _localApi = MamApiFactory.createAPI(MamApi.LOCAL_TYPE);
    }

    /**
     * Rebuilds every view that uses the given pattern.
     */
    public void onChunkedNotification(CmdbVersion cmdbVersion, Pattern pattern) {
        if(notifLog.isDebugEnabled())
            notifLog.debug("TqlListener: onChunkedNotification. castomerId: " + getCustomerID() + ", patternName: " + pattern.getName() + ", cmdbVersion: " + cmdbVersion);
        if (cat.isDebugEnabled())
            cat.debug("TqlListener: onChunkedNotification. castomerId: " + getCustomerID() + ", patternName: " + pattern.getName() + ", cmdbVersion: " + cmdbVersion);

        try {
            //rebuild all views having this tql
            ViewOperationGetViewIdsOfTql getViewIdsOfTqlOperation = new ViewOperationGetViewIdsOfTql(pattern.getName());
            // The lookup must be executed before getResult is read, because the result is filled
            // by this execution.
            _localApi.executeOperation(getViewIdsOfTqlOperation, _mamcontext);
            CmdbIdsVector viewsIds = getViewIdsOfTqlOperation.getResult();
            int numViews = viewsIds.size();
            for(int i=0; i<numViews; i++){
                // Assumes the lookup returns CmdbObjectID entries; another type would throw
                // ClassCastException out of this loop, which the outer handler does not catch.
                CmdbObjectID viewId  = (CmdbObjectID)viewsIds.get(i);
                // Each rebuild has its own try, so a failing view is logged and the remaining
                // views are still rebuilt.
                try {
                    ViewOperationRebuildView rebuildViewOperation = new ViewOperationRebuildView(viewId);
                    _localApi.executeOperation(rebuildViewOperation, _mamcontext, false);
                } catch (Exception e) {
                    cat.error("TqlListener.onChunkedNotification: failed to rebuild view. viewId: "  + viewId + ", castomerId: " + getCustomerID(), e);
                }
            }

        } catch (MamResponseException e) {
            cat.error("TqlListener: onChunkedNotification failed. castomerId: " + getCustomerID(), e);
        }
    }

    /**
     * The method will transform the notification into an event and insert it.
	 */
    public void onAdd(TqlNotificationData tqlNotificationData) {
        if(notifLog.isDebugEnabled())
            notifLog.debug("TqlListener: onAdd tql notification. castomerId: " + getCustomerID() + ", patternName: " + tqlNotificationData.getPatternId().getPatternName() +"\n" + tqlNotificationData + "\n");
        if (cat.isDebugEnabled())
            cat.debug("TqlListener: onAdd tql notification. castomerId: " + getCustomerID() + ", patternName: " + tqlNotificationData.getPatternId().getPatternName() +"\n" + tqlNotificationData);

        try {
            // Conversion and insertion share one try, so a conversion failure skips the insertion
            // and is only logged.
            EventMessage eventMessage = convertTqlNotificationDataToEventMsg(tqlNotificationData, "pql_create_object");
            ViewOperationInsertPqlEvent add = new ViewOperationInsertPqlEvent(eventMessage);
            _localApi.executeOperation(add, _mamcontext);
        } catch (Exception e) {
            cat.error("TqlListener: onAdd failed. castomerId: " + getCustomerID(), e);
        }

    }
	/**
     * The method will transform the notification into an event and insert it.
	 */
    public void onRemove(TqlNotificationData tqlNotificationData) {
        if(notifLog.isDebugEnabled())
            notifLog.debug("TqlListener: onRemove tql notification. castomerId: " + getCustomerID() + ", patternName: " + tqlNotificationData.getPatternId().getPatternName() +"\n" + tqlNotificationData + "\n");
        if (cat.isDebugEnabled())
            cat.debug("TqlListener: onRemove tql notification. castomerId: " + getCustomerID() + ", patternName: " + tqlNotificationData.getPatternId().getPatternName() +"\n" + tqlNotificationData);
        try {
            // Same path as onAdd, differing only in the event id.
            EventMessage eventMessage = convertTqlNotificationDataToEventMsg(tqlNotificationData,"pql_remove_object");
            ViewOperationInsertPqlEvent add = new ViewOperationInsertPqlEvent(eventMessage);
            _localApi.executeOperation(add, _mamcontext);
        } catch (Exception e) {
            cat.error("TqlListener: onRemove failed. castomerId: " + getCustomerID(), e);
        }

    }

    /**
     * The method will transform the notification into an event and insert it.
	 */

	public void onUpdate(TqlNotificationData tqlNotificationData) {
        if(notifLog.isDebugEnabled())
            notifLog.debug("TqlListener: onUpdate tql notification. castomerId: " + getCustomerID() + ", patternName: " + tqlNotificationData.getPatternId().getPatternName() +"\n" + tqlNotificationData + "\n");
        if (cat.isDebugEnabled())
            cat.debug("TqlListener: onUpdate tql notification. castomerId: " + getCustomerID() + ", patternName: " + tqlNotificationData.getPatternId().getPatternName() +"\n" + tqlNotificationData);
        try {
            // Same path as onAdd, with the update event id.
            EventMessage eventMessage = convertTqlNotificationDataToEventMsg(tqlNotificationData,"pql_update_object");
            ViewOperationInsertPqlEvent add = new ViewOperationInsertPqlEvent(eventMessage);
            _localApi.executeOperation(add, _mamcontext);
        } catch (Exception e) {
            cat.error("TqlListener: onRemove onUpdate. castomerId: " + getCustomerID(), e);
        }
	}

  public void onStartDeployment() {
	}

	public void onFinishDeployment() {

	}

    /**
     * convert TqlNotificationData into eventMessage
     * @return The event message
     */

    private EventMessage convertTqlNotificationDataToEventMsg(TqlNotificationData tqlNotificationData,String eventId)throws DortanorException  {
        // The order of addition fixes the positions: pattern ID at 0, pattern name at 1 and the
        // result changes at 2.
        Vector fromTql = new Vector();

        CmdbPatternID pattendId = tqlNotificationData.getPatternId();
        String patternName = pattendId.getPatternName();
        TqlResultMap changes = tqlNotificationData.getChanges();
        fromTql.add(pattendId);
        fromTql.add(patternName);
        fromTql.add(changes);

        // A null version or result version here throws NullPointerException, which is not caught
        // by the DortanorException handler below.
        long index = tqlNotificationData.getVersion().getResultVersion().getVersionNumber();

        try {
            // A fresh object ID is created for each call, so every event gets its own container
            // ID.
            CmdbObjectID objectId = CmdbObjectID.Factory.createObjectID();
            EventContainerId ecObjectId = EventContainerId.Factory.restoreFromObjectId(objectId);
            EventMessage eventMessage = new EventMessage(5,
                                                        eventId,
                                                        3,
                                                        new Date(),
                                                        1,
                                                        "stam",
                                                        ecObjectId,
                                                        1,
                                                        String.valueOf(index),
                                                        fromTql,
                                                        -1);
            return eventMessage;
        }catch (DortanorException e) {
            cat.error("ConvertTqlNotificationDataToEventMsg failed. castomerId: " + getCustomerID(), e);
            throw e;
        }
    }
}
