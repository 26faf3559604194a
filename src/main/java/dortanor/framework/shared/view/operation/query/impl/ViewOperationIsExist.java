/*
 * Tells whether a view with the given name exists, using the cache manager's isViewExist, and
 * passes the boolean through a MamResponse under RESULT_KEY.
 */
package dortanor.framework.shared.view.operation.query.impl;

import dortanor.framework.server.view.manager.ViewQuerySubsystemManager;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.impl.MamResponseException;

public class ViewOperationIsExist extends AbstractViewQuery {

	/** name of key in response holding query result */
	private static final String RESULT_KEY = "IS_EXIST_KEY";
	
	/** name of view */
	private String viewName;
	
	/** result of query */
	private boolean result;

	
	public ViewOperationIsExist(String viewName) {
		super();
		this.viewName = viewName;
	}
	
	public void executeQuery(ViewQuerySubsystemManager manager, MamResponse response) throws MamResponseException {
		try {
			result = manager.getCacheManager().isViewExist(viewName);
			response.addResult(RESULT_KEY, result);
		}
		catch (Exception e) {
			throw new MamResponseException(e, response.getID());
		}
	}
	
	public void updateQueryWithResponse(MamResponse response) {
		// The stored value is read back as a Boolean and unboxed, so a null or non-Boolean entry
		// throws instead of yielding false.
		result = ((Boolean) response.getResult(RESULT_KEY)).booleanValue();
	}

	public boolean getResult() {
		return result;
	}

}
