/*
 * Fetches a view's status from the view query manager and accepts either a view ID or a view name.
 * When the query is built with a name, executeQuery first resolves the ID with the inherited
 * getViewIdByViewName and keeps it in viewId, so a later call reuses it. The status is stored
 * under RESULT_KEY for updateQueryWithResponse.
 */
package dortanor.framework.shared.view.operation.query.impl;

import dortanor.common.system.exceptions.ViewByViewIdNotFoundException;
import dortanor.common.system.types.mapsymbols.MapViewStatus;
import dortanor.framework.server.view.manager.ViewQuerySubsystemManager;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.impl.MamResponseException;

import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

public class ViewOperationGetViewStatus extends AbstractViewQuery {

	/** name of key in response holding query result */
	private static final String RESULT_KEY = "GET_VIEW_STATUS_KEY";

	/** id of view */
	private CmdbObjectID viewId;
	
	private String viewName;
	
	/** result of query */
	private MapViewStatus result;

	
	public ViewOperationGetViewStatus(CmdbObjectID viewId) {
		super();
		this.viewId = viewId;
	}

	
	public ViewOperationGetViewStatus(String viewName) {
		super();
		this.viewName = viewName;
	}

	
	public void executeQuery(ViewQuerySubsystemManager manager, MamResponse response) throws MamResponseException {
		// The name lookup runs outside the try block, so its failures are not turned into the
		// not-found message below.
		if (viewId == null) {
			viewId = getViewIdByViewName(manager, response, viewName);
		}
		
		try {
			result = manager.getViewQueryManager().getViewStatus(viewId);
			response.addResult(RESULT_KEY, result);
		}
		catch (ViewByViewIdNotFoundException e) {
			// Only a missing view is caught here. The new exception carries the view ID in its
			// message but not the response ID, unlike the other queries.
			throw new MamResponseException("view not found. viewId: " + viewId);
		}
	}
	
	public void updateQueryWithResponse(MamResponse response) {
		result = (MapViewStatus) response.getResult(RESULT_KEY);
	}

	public MapViewStatus getResult() {
		return result;
	}

}
