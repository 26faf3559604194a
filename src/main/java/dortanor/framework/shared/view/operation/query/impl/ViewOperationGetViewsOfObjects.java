/*
 * Asks the view query manager which views contain the given object IDs and hands the resulting
 * Hashtable back through a MamResponse. executeQuery stores it under RESULT_KEY and
 * updateQueryWithResponse restores it, so getResult is null before either one runs.
 */
package dortanor.framework.shared.view.operation.query.impl;

import dortanor.common.system.types.vectors.CmdbIdsVector;
import dortanor.framework.server.view.manager.ViewQuerySubsystemManager;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.impl.MamResponseException;

import java.util.Hashtable;

import org.apache.log4j.Category;

public class ViewOperationGetViewsOfObjects extends AbstractViewQuery {

	static Category cat = Category.getInstance(ViewOperationGetViewsOfObjects.class.getName());
	
	/** name of key in response holding query result */
	private static final String RESULT_KEY = "GET_VIEWS_OF_OBJECTS_KEY";

	/** ids of objects */
	private CmdbIdsVector objectIds;
	
	/** result of query */
	private Hashtable result;

	
	public ViewOperationGetViewsOfObjects(CmdbIdsVector objectIds) {
		super();
		this.objectIds = objectIds;
	}
	
	public void executeQuery(ViewQuerySubsystemManager manager, MamResponse response) throws MamResponseException {
		try {
			// The Hashtable is added to the response as returned; its key and value layout is
			// decided by getViewsOfObjects. Failures are wrapped with the response ID.
			result = manager.getViewQueryManager().getViewsOfObjects(objectIds);
			response.addResult(RESULT_KEY, result);
		}
		catch (Exception e) {
			throw new MamResponseException(e, response.getID());
		}
	}
	
	public void updateQueryWithResponse(MamResponse response) {
		result = (Hashtable) response.getResult(RESULT_KEY);
	}

	public Hashtable getResult() {
		return result;
	}

}
