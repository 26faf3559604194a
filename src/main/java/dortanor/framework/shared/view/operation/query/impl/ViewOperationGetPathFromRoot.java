/*
 * Asks the cache manager for the path from a view's root to one destination symbol and returns it
 * through a MamResponse. It works like the two-symbol path query, but its source is always null.
 * The view is given by id, or resolved from a name on first execution. The list is stored under
 * its own RESULT_KEY, where updateQueryWithResponse reads it back.
 */
package dortanor.framework.shared.view.operation.query.impl;

import dortanor.common.system.exceptions.PathNotFoundException;
import dortanor.framework.server.view.manager.ViewQuerySubsystemManager;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.impl.MamResponseException;
import dortanor.framework.shared.view.operation.exception.PathNotFoundViewOperationException;

import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

import java.util.ArrayList;

public class ViewOperationGetPathFromRoot extends AbstractViewQuery
{
	
	private static final String RESULT_KEY = "GET_PATH_FROM_ROOT_KEY";
	
	private CmdbObjectID viewId;
	private String viewName;
	private CmdbObjectID symbolIdDest;
	
	private ArrayList result;

	public ViewOperationGetPathFromRoot(CmdbObjectID viewId, CmdbObjectID symbolIdDest)
	{
		this.viewId = viewId;
		this.symbolIdDest = symbolIdDest;
	}
	
	public ViewOperationGetPathFromRoot(String viewName, CmdbObjectID symbolIdDest)
	{
		this.viewName = viewName;
		this.symbolIdDest = symbolIdDest;
	}
	
	public void executeQuery(ViewQuerySubsystemManager mgr, MamResponse response)
			throws MamResponseException
	{
		try
		{
			if (viewId == null)
				viewId = getViewIdByViewName(mgr, response, viewName);
			// a null source symbol means the path starts at the view's root
			result = mgr.getCacheManager().getPath(viewId, null, symbolIdDest);
			response.addResult(RESULT_KEY, result);
		}
		catch (PathNotFoundException pnfe)
		{
			// A failed path lookup becomes a view-operation exception tagged with this response's
			// id; other exceptions are not caught here and propagate unchanged.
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
