/*
 * Retrieves the events of one user, given both as an object id and a user name, through the layer
 * manager of the view query subsystem. executeQuery sets the result and adds it to the response
 * under RESULT_KEY. updateQueryWithResponse copies it back from a response, and getResult returns
 * whichever was set last.
 */
package dortanor.framework.shared.view.operation.query.impl;

import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.framework.server.view.manager.ViewQuerySubsystemManager;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.impl.MamResponseException;

import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

import org.apache.log4j.Category;

public class ViewOperationGetUserEvents extends AbstractViewQuery {

    static Category cat = Category.getInstance(ViewOperationGetUserEvents.class.getName());

    private static final String RESULT_KEY = "GET_USER_EVENTS_KEY";
    private CmdbObjectID userId;
    private String userName;

    private ObjectStateHolderVector result;

    /**
     *
     * @param userId
     * @param userName
     */
    public ViewOperationGetUserEvents(CmdbObjectID userId, String userName) {
        this.userId = userId;
        this.userName = userName;
    }

    public void executeQuery(ViewQuerySubsystemManager manager, MamResponse response) throws MamResponseException {
        try {
            result = manager.getLayerManager().getUserEventsForUser(userId, userName);
            response.addResult(RESULT_KEY, result);

        } catch (Exception e) {
            // Any exception from the layer manager is wrapped with the response id, so the caller
            // always receives a MamResponseException tied to this request.
            throw new MamResponseException(e, response.getID());
        }
    }

    public void updateQueryWithResponse(MamResponse response) {
        result = (ObjectStateHolderVector) response.getResult(RESULT_KEY);
    }

    public ObjectStateHolderVector getResult() {
        return result;
    }
}
