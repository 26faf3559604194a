/*
 * Builds event statistics over every view the given user has. executeQuery gets the user's views
 * from the cache manager and turns each view's pql name into the ids of its visible tql path
 * parts. It gathers all those object and link ids into one vector and asks the event session for
 * statistics of type "operation" over them. The result travels in the response under RESULT_KEY,
 * and updateQueryWithResponse copies it back for getResult.
 */
package dortanor.framework.shared.view.operation.query.impl;

import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.vectors.CmdbIdsVector;
import dortanor.framework.server.view.manager.ViewQuerySubsystemManager;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.impl.MamResponseException;
import dortanor.server.mapserver.mapServerUtils.ViewCmdbConverter;
import dortanor.server.mapserver.view.MapView;
import dortanor.server.utils.SessionBeanFactory;

import com.mercury.topaz.cmdb.shared.model.link.id.CmdbLinkID;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

import java.util.Iterator;
import java.util.Vector;

import org.apache.log4j.Category;

public class ViewOperationGetUserEventsIndicator extends AbstractViewQuery {

    static Category cat = Category.getInstance(ViewOperationGetUserEventsIndicator.class.getName());

    private static final String RESULT_KEY = "GET_USER_EVENTS_INDICATOR_KEY";
    private String userName;

    private ObjectStateHolder result;

    /**
     *
     * @param userName
     */
    public ViewOperationGetUserEventsIndicator(String userName) {
        this.userName = userName;
    }

    public void executeQuery(ViewQuerySubsystemManager manager, MamResponse response) throws MamResponseException {
        try {
            Vector views = new Vector();
            // getUserViewsIds fills the passed vector, and the loop below casts each element to
            // MapView.
            manager.getCacheManager().getUserViewsIds(userName, views);

            ViewCmdbConverter viewCmdbConverter = new ViewCmdbConverter(manager.getCustomerID());

            // allTqlIds is all the trees id of the user
            CmdbIdsVector allTqlIds = new CmdbIdsVector();
            Iterator viewsIter = views.iterator();
            while (viewsIter.hasNext()) {
                MapView currentView = (MapView) viewsIter.next();
                String pqlName = currentView.getPqlName();
                // Errors for one pql are logged and skipped, so one failing view does not stop
                // statistics for the rest.
                try {
                    Iterator allTqlIdsIter = viewCmdbConverter.getVisibleTqlPathFinderIds(pqlName).iterator();
                    while (allTqlIdsIter.hasNext()) {
                        // Each id is either an object id or a link id.
                        Object tqlId = allTqlIdsIter.next();
                        if (tqlId instanceof CmdbObjectID) {
                            allTqlIds.add((CmdbObjectID) tqlId);
                        } else {
                            // Anything that is not a CmdbObjectID is cast to CmdbLinkID; any other
                            // type throws a ClassCastException, which the inner catch logs like
                            // other per-pql errors.
                            allTqlIds.add((CmdbLinkID) tqlId);
                        }
                    }
                } catch (Exception e) {
                    cat.error("can't get ids of pql: " + pqlName, e);
                }
            }

            // With no ids the event session is not called at all, and an empty ObjectStateHolder
            // is returned instead.
            if (!allTqlIds.isEmpty()) {
                result = SessionBeanFactory.getEventSession().getEventStatistics(allTqlIds, "operation");
            } else {
                result = new ObjectStateHolder();
            }

            response.addResult(RESULT_KEY, result);
        } catch (Exception e) {
            throw new MamResponseException(e, response.getID());
        }
    }

    public void updateQueryWithResponse(MamResponse response) {
        result = (ObjectStateHolder) response.getResult(RESULT_KEY);
    }

    public ObjectStateHolder getResult() {
        return result;
    }
}
