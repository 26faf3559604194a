/*
 * Resolves one shortest-path symbol per object id in a view, reusing
 * ViewOperationGetShortestPath.getShortestPath for each, and returns the list through a
 * MamResponse under RESULT_KEY.
 */
package dortanor.framework.shared.view.operation.query.impl;

import dortanor.common.system.types.vectors.CmdbIdsVector;
import dortanor.framework.server.view.manager.ViewQuerySubsystemManager;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.impl.MamResponseException;

import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

import java.util.ArrayList;
import java.util.Collection;

public class ViewOperationGetShortestPaths extends AbstractViewQuery
{

	private static final String RESULT_KEY = "GET_SHORTEST_PATHS_KEY";
	
	private CmdbObjectID viewId;
	private String viewName;
	private CmdbIdsVector objectsIds;
	
	private ArrayList result;

	public ViewOperationGetShortestPaths(CmdbObjectID viewId, CmdbIdsVector objectsIds)
	{
		this.viewId = viewId;
		this.objectsIds = objectsIds;
	}
	
	public ViewOperationGetShortestPaths(String viewName, CmdbIdsVector objectsIds)
	{
		this.viewName = viewName;
		this.objectsIds = objectsIds;
	}
	
	public void executeQuery(ViewQuerySubsystemManager mgr, MamResponse response) throws MamResponseException
	{
		if (viewId == null)
			viewId = getViewIdByViewName(mgr, response, viewName);
		// The result keeps the input order and size: element i belongs to objectsIds entry i and
		// is null when that object has no symbol in the view, so an empty id vector gives an empty
		// list.
		int numObjectsIds = objectsIds.size();
		result = new ArrayList(numObjectsIds);
		for (int i = 0; i < numObjectsIds; i++)
		{
			CmdbObjectID objectId = (CmdbObjectID)objectsIds.get(i);
			result.add(ViewOperationGetShortestPath.getShortestPath(mgr, viewId, objectId));
		}
		response.addResult(RESULT_KEY, result);
	}

	public void updateQueryWithResponse(MamResponse response)
	{
		result = (ArrayList)response.getResult(RESULT_KEY);
	}
	
	/**
	 * The return type is declared as Collection while the field holds an ArrayList, so callers
	 * need a cast for index access.
	 */
	public Collection getResult()
	{
		return result;
	}
}
