/*
 * Passes a CmdbGraph of TQL results to the view query manager's getRunTimeLayer and returns the
 * resulting ObjectStateHolderVector through a MamResponse. The graph is held from construction
 * until executeQuery, and the result travels under RESULT_KEY to updateQueryWithResponse and
 * getResult.
 */
package dortanor.framework.shared.view.operation.query.impl;

import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.framework.server.view.manager.ViewQuerySubsystemManager;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.impl.MamResponseException;

import com.mercury.topaz.cmdb.shared.model.graph.CmdbGraph;

import org.apache.log4j.Category;

public class ViewOperationGetRunTimeLayer  extends AbstractViewQuery
{

	static Category cat = Category.getInstance(ViewOperationGetAllViews.class.getName());
	
	private static final String RESULT_KEY = "GET_RUNTIME_LAYER";
	
	private ObjectStateHolderVector result;
	private CmdbGraph tqlResults;

	public ViewOperationGetRunTimeLayer(CmdbGraph tqlResults)
	{
		this.tqlResults = tqlResults;
	}
	
	public void executeQuery(ViewQuerySubsystemManager mgr, MamResponse response) throws MamResponseException
	{
		try
		{
			result = mgr.getViewQueryManager().getRunTimeLayer(tqlResults);
			response.addResult(RESULT_KEY, result);
		}
		catch (Exception e)
		{
			// Every exception from the manager call or from adding the result is wrapped, together
			// with the response id, as a MamResponseException.
			throw new MamResponseException(e, response.getID());
		}
	}

	public void updateQueryWithResponse(MamResponse response)
	{
		result = (ObjectStateHolderVector)response.getResult(RESULT_KEY);
	}
	
	public ObjectStateHolderVector getResult()
	{
		return result;
	}
	
}
