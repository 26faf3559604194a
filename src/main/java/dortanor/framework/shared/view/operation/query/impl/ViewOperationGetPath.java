/*
 * Fetches the path between two symbols of a view from the cache manager and returns it through a
 * MamResponse. The caller gives the view either as an id or as a name. executeQuery resolves a
 * missing id from the name, requests the path and stores the list under RESULT_KEY.
 * updateQueryWithResponse reads that key back into result, so getResult stays null until one of
 * those two methods has run.
 */
package dortanor.framework.shared.view.operation.query.impl;

import dortanor.common.system.exceptions.PathNotFoundException;
import dortanor.framework.server.view.manager.ViewQuerySubsystemManager;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.impl.MamResponseException;
import dortanor.framework.shared.view.operation.exception.PathNotFoundViewOperationException;

import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

import java.util.ArrayList;

public class ViewOperationGetPath extends AbstractViewQuery
{

	/**
	 * The same string is used by addResult and getResult, so changing it on only one side would
	 * make updateQueryWithResponse read null.
	 */
	private static final String RESULT_KEY = "GET_PATH_KEY";
	
	private CmdbObjectID viewId;
	private String viewName;
	private CmdbObjectID symbolIdSource;
	private CmdbObjectID symbolIdDest;
	
	private ArrayList result;

	public ViewOperationGetPath(CmdbObjectID viewId, CmdbObjectID symbolIdSource,
								CmdbObjectID symbolIdDest)
	{
		this.viewId = viewId;
		this.symbolIdSource = symbolIdSource;
		this.symbolIdDest = symbolIdDest;
	}
	
	public ViewOperationGetPath(String viewName, CmdbObjectID symbolIdSource,
								CmdbObjectID symbolIdDest)
	{
		this.viewName = viewName;
		this.symbolIdSource = symbolIdSource;
		this.symbolIdDest = symbolIdDest;
	}
	
	public void executeQuery(ViewQuerySubsystemManager mgr, MamResponse response)
			throws MamResponseException
	{
		try
		{
			if (viewId == null)
				viewId = getViewIdByViewName(mgr, response, viewName);
			result = mgr.getCacheManager().getPath(viewId, symbolIdSource, symbolIdDest);
			response.addResult(RESULT_KEY, result);
		}
		catch (PathNotFoundException pnfe)
		{
			throw new PathNotFoundViewOperationException(response.getID(), pnfe);
		}
	}

	public void updateQueryWithResponse(MamResponse response)
	{
		result = (ArrayList)response.getResult(RESULT_KEY);
	}
	
	public ArrayList getResult()
	{
		return result;
	}
}
