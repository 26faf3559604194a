/*
 * Returns the ids of the views built on a named tql, as given by the cache manager's
 * getViewsOfPql. executeQuery stores the vector in the field and in the response under RESULT_KEY,
 * and updateQueryWithResponse reads it back so getResult works on the receiving side.
 */
package dortanor.framework.shared.view.operation.query.impl;

import dortanor.common.system.types.vectors.CmdbIdsVector;
import dortanor.framework.server.view.manager.ViewQuerySubsystemManager;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.impl.MamResponseException;

public class ViewOperationGetViewIdsOfTql extends AbstractViewQuery {

	private static final String RESULT_KEY = "GET_VIEW_IDS_OF_TQL_KEY";

	private String tqlName;

	private CmdbIdsVector result;

	/**
	 * Constructor
	 * @param tqlName
	 */
	public ViewOperationGetViewIdsOfTql(String tqlName) {
		this.tqlName = tqlName;
	}

	public void executeQuery(ViewQuerySubsystemManager manager, MamResponse response) throws MamResponseException {
	    // There is no try block, so exceptions from the cache manager propagate unwrapped.
	    result = manager.getCacheManager().getViewsOfPql(tqlName);
		response.addResult(RESULT_KEY, result);
	}

	public void updateQueryWithResponse(MamResponse response) {
		result = (CmdbIdsVector) response.getResult(RESULT_KEY);
	}

	public CmdbIdsVector getResult() {
		return result;
	}
}
