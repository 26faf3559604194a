/*
 * Checks whether a customer ID equals the default customer ID from MamConstants and returns the
 * answer through a MamResponse; the manager argument is not used.
 */
package dortanor.framework.shared.view.operation.query.impl;

import dortanor.framework.server.view.manager.ViewQuerySubsystemManager;
import dortanor.framework.shared.base.MamConstants;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.impl.MamResponseException;

public class ViewOperationIsDefaultCustomer extends AbstractViewQuery {

	/** name of key in response holding query result */
	private static final String RESULT_KEY = "IS_DEFAULT_CUSTOMER";

	/** id of customer */
	private int customerID;
	
	/** result of query */
	private boolean result;

	
	public ViewOperationIsDefaultCustomer(int customerID) {
		super();
		this.customerID = customerID;
	}
	
	public void executeQuery(ViewQuerySubsystemManager manager, MamResponse response) throws MamResponseException {
		try {
			// A plain equality test on ints: any customer ID other than the default ID gives
			// false.
			result = MamConstants.Customer.Default.ID.getID() == customerID;
			response.addResult(RESULT_KEY, result);
		}
		catch (Exception e) {
			throw new MamResponseException(e, response.getID());
		}
	}
	
	public void updateQueryWithResponse(MamResponse response) {
		// Unboxing assumes a Boolean is present under the key; a null entry would throw
		// NullPointerException.
		result = ((Boolean) response.getResult(RESULT_KEY)).booleanValue();
	}

	public boolean getResult() {
		return result;
	}

}
