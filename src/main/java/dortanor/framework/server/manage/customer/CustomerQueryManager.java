package dortanor.framework.server.manage.customer;

import dortanor.framework.server.manage.subsystem.GlobalSubsystemManager;
import dortanor.framework.shared.manage.customer.id.MamCustomerID;

/**
 * Querying customer related data from the CMDB server.
 * 
 */
public interface CustomerQueryManager extends GlobalSubsystemManager {
	/**
	 * Retrieve the current customer number managed by cmdb.
	 * 
	 * @return the number of loaded customers
	 */
	int getNumberOfLoadedCustomers();

	/**
	 * Determine if cmdb has the given customer loaded.
	 * 
	 * @param customerID id of customer to check for
	 * @return true if customer is loaded (started up)
	 */
	boolean isCustomerLoaded(MamCustomerID customerID);
}
