/*
 * Fetches the PQL definition for pqlId from the layer manager and returns it through a MamResponse
 * under RESULT_KEY, where updateQueryWithResponse reads it back for getResult.
 */
package dortanor.framework.shared.view.operation.query.impl;

import dortanor.common.system.types.ObjectStateHolder;
import dortanor.framework.server.view.manager.ViewQuerySubsystemManager;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.impl.MamResponseException;

public class ViewOperationGetPqlView extends AbstractViewQuery
{
	
	private static final String RESULT_KEY = "GET_PQL_VIEW_KEY";
	
	private String pqlId;
	private ObjectStateHolder result;

	public ViewOperationGetPqlView(String pqlId, String username)
	{
		this.pqlId =pqlId;
	}
	
	public void executeQuery(ViewQuerySubsystemManager mgr, MamResponse response)
			throws MamResponseException
	{
		try
		{
			result = mgr.getLayerManager().getPqlDefenition(pqlId);
			response.addResult(RESULT_KEY, result);
		}
		catch (Exception e)
		{
			// Any failure, checked or unchecked, is wrapped with the response id, so the caller
			// sees a single MamResponseException type.
			throw new MamResponseException(e, response.getID());
		}
	}

	public void updateQueryWithResponse(MamResponse response)
	{
		result = (ObjectStateHolder)response.getResult(RESULT_KEY);
	}
	
	public ObjectStateHolder getResult()
	{
		return result;
	}
}
