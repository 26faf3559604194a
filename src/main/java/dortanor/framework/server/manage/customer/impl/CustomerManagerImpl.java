/*
 * Loads and unloads customers by delegating to a MamInstanceManager that keeps one instance per
 * customer ID. The lifecycle hooks do nothing, so the instance manager passed to the constructor
 * holds all state and also answers the count and presence queries.
 */
package dortanor.framework.server.manage.customer.impl;

import dortanor.framework.server.manage.customer.CustomerManager;
import dortanor.framework.server.manage.environment.GlobalEnvironment;
import dortanor.framework.server.manage.instance.MamInstanceManager;
import dortanor.framework.server.manage.subsystem.AbstractGlobalSubsystemManager;
import dortanor.framework.shared.base.MamException;
import dortanor.framework.shared.manage.customer.id.MamCustomerID;

public class CustomerManagerImpl extends AbstractGlobalSubsystemManager implements CustomerManager {
	private MamInstanceManager _instanceManager;

	public CustomerManagerImpl(MamInstanceManager instanceManager, GlobalEnvironment globalEnvironment) {
		super(globalEnvironment);
		setInstanceManager(instanceManager);
	}

	public void startUp() {
	}

	public void shutdown() {
	}

	public void loadCustomer(MamCustomerID customerID) {
		try {
			getInstanceManager().createInstance(customerID);
		} catch (Throwable t) {
			throw new MamException("cannot load customer due to error", t);
		}
	}

	public void unloadCustomer(MamCustomerID customerID) {
		getInstanceManager().removeInstance(customerID);
	}

	public int getNumberOfLoadedCustomers() {
		return getInstanceManager().getInstanceNumber();
	}

	public boolean isCustomerLoaded(MamCustomerID customerID) {
		// Only asks whether an instance exists for the ID; unlike the query manager, it does not
		// check that the instance has started up.
		return getInstanceManager().hasInstance(customerID);
	}

	private MamInstanceManager getInstanceManager() {
		return _instanceManager;
	}

	private void setInstanceManager(MamInstanceManager instanceManager) {
		_instanceManager = instanceManager;
	}
}
