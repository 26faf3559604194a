/*
 * Looks up a single symbol node of a view by symbol id through the cache manager and returns it in
 * a MamResponse under RESULT_KEY. The view is given by id or by name. With a name, executeQuery
 * resolves the id first and stores it, so a repeated execute skips that lookup. getResult stays
 * null until executeQuery or updateQueryWithResponse has set it.
 */
package dortanor.framework.shared.view.operation.query.impl;

import dortanor.common.system.types.mapsymbols.SymbolNode;
import dortanor.framework.server.view.manager.ViewQuerySubsystemManager;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.impl.MamResponseException;

import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

public class ViewOperationGetSymbol extends AbstractViewQuery
{

	private static final String RESULT_KEY = "GET_SYMBOL_KEY";
	
	private CmdbObjectID viewId;
	private String viewName;
	private CmdbObjectID symbolId;
	
	private SymbolNode result;

	public ViewOperationGetSymbol(CmdbObjectID viewId, CmdbObjectID symbolId)
	{
		this.viewId = viewId;
		this.symbolId = symbolId;
	}
	
	public ViewOperationGetSymbol(String viewName, CmdbObjectID symbolId)
	{
		this.viewName = viewName;
		this.symbolId = symbolId;
	}
	
	public void executeQuery(ViewQuerySubsystemManager mgr, MamResponse response)
			throws MamResponseException
	{
		if (viewId == null)
			viewId = getViewIdByViewName(mgr, response, viewName);
		result = mgr.getCacheManager().getSymbol(viewId, symbolId);
		response.addResult(RESULT_KEY, result);
	}

	public void updateQueryWithResponse(MamResponse response)
	{
		result = (SymbolNode)response.getResult(RESULT_KEY);
	}
	
	public SymbolNode getResult()
	{
		return result;
	}
}
