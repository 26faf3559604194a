/*
 * Picks one symbol node for an object in a view, chosen from the candidates that the cache manager
 * reports as having the shortest path to the root. executeQuery resolves the view id from the name
 * if needed and delegates to the static getShortestPath. The plural shortest-paths query also
 * calls that method once per object.
 */
package dortanor.framework.shared.view.operation.query.impl;

import dortanor.common.system.types.mapsymbols.SymbolNode;
import dortanor.framework.server.view.manager.ViewQuerySubsystemManager;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.impl.MamResponseException;

import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

import java.util.ArrayList;
import java.util.Collections;

public class ViewOperationGetShortestPath extends AbstractViewQuery
{
	
	private static final String RESULT_KEY = "GET_SHORTEST_PATH_KEY";
	
	private CmdbObjectID viewId;
	private String viewName;
	private CmdbObjectID objectId;
	private SymbolNode result;

	public ViewOperationGetShortestPath(CmdbObjectID viewId, CmdbObjectID objectId)
	{
		this.viewId = viewId;
		this.objectId = objectId;
	}
	
	public ViewOperationGetShortestPath(String viewName, CmdbObjectID objectId)
	{
		this.viewName = viewName;
		this.objectId = objectId;
	}
	
	public void executeQuery(ViewQuerySubsystemManager mgr, MamResponse response) throws MamResponseException
	{
		if (viewId == null)
			viewId = getViewIdByViewName(mgr, response, viewName);
		result = getShortestPath(mgr, viewId, objectId);
		response.addResult(RESULT_KEY, result);
	}

	/**
	 * Returns null when the object has no symbols and the single symbol when there is exactly one.
	 * Otherwise it sorts the list it got from the cache manager in place with
	 * ShortestPathComparator and returns element 0. For example, with three candidates, whichever
	 * the comparator orders first wins.
	 */
	static SymbolNode getShortestPath(ViewQuerySubsystemManager mgr, CmdbObjectID viewId, CmdbObjectID objectId) throws MamResponseException
	{
		ArrayList symbols = mgr.getCacheManager().getSymbolsOfObjectWithShortestPathToRoot(viewId, objectId);
		int numSymbols = symbols.size();
		if (numSymbols == 0)
			return null;
		if (numSymbols == 1)
			return (SymbolNode)symbols.get(0);
		// several candidates: the comparator puts the preferred one first
		Collections.sort(symbols, new ShortestPathComparator());
		return (SymbolNode)symbols.get(0);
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
