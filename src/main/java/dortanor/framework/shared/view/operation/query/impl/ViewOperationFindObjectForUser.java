/*
 * Looks up objects for the given state holder through the layer manager and carries the resulting
 * vector in a MamResponse. executeQuery fills result and stores it under RESULT_KEY.
 * updateQueryWithResponse reads the vector back from a response by that same key. getResult
 * returns whatever the later of those two calls set, or null before either has run.
 */
package dortanor.framework.shared.view.operation.query.impl;

import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.framework.server.view.manager.ViewQuerySubsystemManager;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.impl.MamResponseException;

import org.apache.log4j.Category;

public class ViewOperationFindObjectForUser extends AbstractViewQuery {
	static Category cat = Category.getInstance(ViewOperationFindObjectForUser.class.getName());
private static final String RESULT_KEY="FIND_OBJECT_FOR_USER_KEY";
private ObjectStateHolder data;
private ObjectStateHolderVector result;
	public ViewOperationFindObjectForUser(
		ObjectStateHolder data
	) {
		this.data = data;
	}
	public void executeQuery(ViewQuerySubsystemManager manager, MamResponse response) throws MamResponseException{
		try {
			result = manager.getLayerManager().findObjectForUser(data);
			response.addResult(RESULT_KEY, result);
		} catch (Exception e) {
			// Every exception, runtime ones included, is rewrapped with the response ID.
			throw new MamResponseException(e,response.getID());
		}
	}
	public void updateQueryWithResponse(MamResponse response) {
		result = (ObjectStateHolderVector)response.getResult(RESULT_KEY);
	}
	public ObjectStateHolderVector getResult() {return result;}
}
