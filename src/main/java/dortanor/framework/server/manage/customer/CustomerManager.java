package dortanor.framework.server.manage.customer;

import dortanor.framework.server.manage.subsystem.GlobalSubsystemManager;
import dortanor.framework.shared.manage.customer.id.MamCustomerID;

/**
 * Manage CMDB customers.
 * 
 */
public interface CustomerManager extends GlobalSubsystemManager {
	/**
	 * Register newly loaded customer.
	 * 
	 * @param customerID id of loaded customer
	 */
	void loadCustomer(MamCustomerID customerID);

	/**
	 * Unregister unloaded customer.
	 * 
	 * @param customerID id of unloaded customer
	 */
	void unloadCustomer(MamCustomerID customerID);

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
	 * @return true if customer is loaded
	 */
	boolean isCustomerLoaded(MamCustomerID customerID);
}
