/*
 * Asks the view query manager for the active events of the views in the given table and passes the
 * vector through a MamResponse under RESULT_KEY. executeQuery wraps every exception, runtime ones
 * included, in a MamResponseException carrying the response ID. updateQueryWithResponse restores
 * result from a response by the same key.
 */
package dortanor.framework.shared.view.operation.query.impl;

import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.framework.server.view.manager.ViewQuerySubsystemManager;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.impl.MamResponseException;

import java.util.Hashtable;

public class ViewOperationGetActiveEventsOfUserViews extends AbstractViewQuery {
private static final String RESULT_KEY="GET_ACTIVE_EVENTS_OF_USER_VIEWS_KEY";
private Hashtable userViews;
private ObjectStateHolderVector result;
	public ViewOperationGetActiveEventsOfUserViews(
		Hashtable userViews
	) {
		this.userViews = userViews;
	}
	public void executeQuery(ViewQuerySubsystemManager manager, MamResponse response) throws MamResponseException{
		try {
			result = manager.getViewQueryManager().getActiveEventsOfUserViews(userViews);
			response.addResult(RESULT_KEY,result);
		} catch (Exception e) {
			throw new MamResponseException(e,response.getID());
		}
	}
	public void updateQueryWithResponse(MamResponse response) {
		result = (ObjectStateHolderVector)response.getResult(RESULT_KEY);
	}
	public ObjectStateHolderVector getResult() {return result;}
}
