/*
 * Returns the changes made to one view since a given timestamp, read from the ViewCacheManager
 * singleton for the customer of the request. executeQuery stores the list in the field and in the
 * response under RESULT_KEY, and updateQueryWithResponse restores it from a response for
 * getResult.
 */
package dortanor.framework.shared.view.operation.query.impl;

import dortanor.framework.server.view.manager.ViewQuerySubsystemManager;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.customer.id.MamCustomerID;
import dortanor.framework.shared.manage.impl.MamResponseException;
import dortanor.server.cache.viewcache.ViewCacheManager;

import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

import java.util.ArrayList;

public class ViewOperationGetViewChanges extends AbstractViewQuery {

	private static final String RESULT_KEY = "GET_VIEW_CHANGES_KEY";

	private CmdbObjectID viewId;
	private double timestamp;

	private ArrayList result;

	/**
	 * @param viewId
	 * @param timestamp
	 */
	public ViewOperationGetViewChanges(CmdbObjectID viewId, double timestamp) {
		this.viewId = viewId;
		this.timestamp = timestamp;
	}

	public void executeQuery(ViewQuerySubsystemManager manager, MamResponse response) throws MamResponseException {
		// The customer comes from the response context, not from the manager, and there is no try
		// block, so exceptions here propagate without being wrapped in a MamResponseException.
		MamCustomerID mamCustomerId = response.getContext().getCustomerID();
		result = ViewCacheManager.getInstance().getViewChanges(mamCustomerId, viewId, timestamp);
		response.addResult(RESULT_KEY, result);
	}

	public void updateQueryWithResponse(MamResponse response) {
		result = (ArrayList) response.getResult(RESULT_KEY);
	}

	public ArrayList getResult() {
		return result;
	}

}
