/*
 * Resolves a view's name from its object ID through the cache manager and passes it through a
 * MamResponse. The executing side stores the name under RESULT_KEY, and updateQueryWithResponse
 * copies it back from the same key, so both sides must agree on that key and on the String type.
 */
package dortanor.framework.shared.view.operation.query.impl;

import dortanor.framework.server.view.manager.ViewQuerySubsystemManager;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.impl.MamResponseException;

import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

import org.apache.log4j.Category;

public class ViewOperationGetViewName extends AbstractViewQuery {

	static Category cat = Category.getInstance(ViewOperationGetViewName.class.getName());
	
	/** name of key in response holding query result */
	private static final String RESULT_KEY = "GET_VIEW_NAME_KEY";

	/** view id */
	private CmdbObjectID viewId;
	
	/** result of query */
	private String result;

	
	public ViewOperationGetViewName(CmdbObjectID viewId) {
		super();
		this.viewId = viewId;
	}
	
	public void executeQuery(ViewQuerySubsystemManager manager, MamResponse response) throws MamResponseException {
		try {
			result = manager.getCacheManager().getViewName(viewId);
			response.addResult(RESULT_KEY, result);
		}
		catch (Exception e) {
			throw new MamResponseException(e, response.getID());
		}
	}
	
	/**
	 * The cast assumes executeQuery stored a String under this key; any other type would throw
	 * ClassCastException here.
	 */
	public void updateQueryWithResponse(MamResponse response) {
		result = (String) response.getResult(RESULT_KEY);
	}

	public String getResult() {
		return result;
	}

}
