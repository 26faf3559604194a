/*
 * Answers read-only customer questions from a MamInstanceManager without loading or unloading
 * anything. Its lifecycle hooks are empty.
 */
package dortanor.framework.server.manage.customer.impl;

import dortanor.framework.server.manage.customer.CustomerQueryManager;
import dortanor.framework.server.manage.environment.GlobalEnvironment;
import dortanor.framework.server.manage.instance.MamInstance;
import dortanor.framework.server.manage.instance.MamInstanceManager;
import dortanor.framework.server.manage.subsystem.AbstractGlobalSubsystemManager;
import dortanor.framework.shared.manage.customer.id.MamCustomerID;

public class CustomerQueryManagerImpl extends AbstractGlobalSubsystemManager implements CustomerQueryManager {
	private MamInstanceManager _instanceManager;

	public CustomerQueryManagerImpl(MamInstanceManager instanceManager, GlobalEnvironment globalEnvironment) {
		super(globalEnvironment);
		setInstanceManager(instanceManager);
	}

	public void startUp() {
	}

	public void shutdown() {
	}

	public int getNumberOfLoadedCustomers() {
		return getInstanceManager().getInstanceNumber();
	}

	public boolean isCustomerLoaded(MamCustomerID customerID) {
		// Presence is checked first so getInstance is never called for an unknown ID. A customer
		// counts as loaded only when its instance exists and reports being started up, so an
		// instance that is still starting returns false.
		if (!getInstanceManager().hasInstance(customerID))
			return false;
		final MamInstance instance = getInstanceManager().getInstance(customerID);
		return instance.isInstanceStartedUp();
	}

	private MamInstanceManager getInstanceManager() {
		return _instanceManager;
	}

	private void setInstanceManager(MamInstanceManager instanceManager) {
		_instanceManager = instanceManager;
	}
}
