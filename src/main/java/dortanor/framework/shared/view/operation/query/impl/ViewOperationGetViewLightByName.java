/*
 * Looks up a view's light representation by its name through the cache manager and carries it back
 * inside a MamResponse. executeQuery fills the result field and stores it under RESULT_KEY.
 * updateQueryWithResponse reads the same key back into the field, so getResult returns null until
 * one of the two has run.
 */
package dortanor.framework.shared.view.operation.query.impl;

import dortanor.common.system.types.mapsymbols.MapViewLight;
import dortanor.framework.server.view.manager.ViewQuerySubsystemManager;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.impl.MamResponseException;

import org.apache.log4j.Category;

public class ViewOperationGetViewLightByName extends AbstractViewQuery {

	static Category cat = Category.getInstance(ViewOperationGetViewLightByName.class.getName());
	
	/** name of key in response holding query result */
	private static final String RESULT_KEY = "GET_VIEW_LIGHT_BY_NAME_KEY";

	/** name of view */
	private String viewName;
	
	/** result of query */
	private MapViewLight result;

	
	public ViewOperationGetViewLightByName(String viewName) {
		super();
		this.viewName = viewName;
	}
	
	/**
	 * Any failure, in the lookup or in adding the result, is rethrown as a MamResponseException
	 * tied to the response ID, so callers only ever see that one exception type.
	 */
	public void executeQuery(ViewQuerySubsystemManager manager, MamResponse response) throws MamResponseException {
		try {
			result = manager.getCacheManager().getViewLightByName(viewName);
			response.addResult(RESULT_KEY, result);
		}
		catch (Exception e) {
			throw new MamResponseException(e, response.getID());
		}
	}
	
	public void updateQueryWithResponse(MamResponse response) {
		result = (MapViewLight) response.getResult(RESULT_KEY);
	}

	public MapViewLight getResult() {
		return result;
	}

}
