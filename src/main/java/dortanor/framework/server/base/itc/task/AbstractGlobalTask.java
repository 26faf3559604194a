package dortanor.framework.server.base.itc.task;

import dortanor.framework.server.base.itc.lock.MamReadWriteLockFactory;
import dortanor.framework.server.base.itc.task.cfg.TaskConfig;
import dortanor.framework.server.base.itc.task.customer.MamCustomerData;
import dortanor.framework.server.base.itc.task.customer.MamCustomerDataFactory;
import dortanor.framework.server.manage.environment.GlobalEnvironment;
import dortanor.framework.server.manage.subsystem.CommonManager;
import dortanor.framework.server.manage.subsystem.GlobalSubsystemManager;
import dortanor.framework.shared.manage.customer.id.MamCustomerID;

/**
 * 
 *         This class is base class for the task that use the global environment
 *         and subsystem manager. All requests share a single customer data built
 *         on the global subsystem manager, whatever customer they come from.
 */
public abstract class AbstractGlobalTask extends AbstractRequestExecuteTask {
	private GlobalEnvironment _globalEnvironment = null;
	private GlobalSubsystemManager _globalSubsystemManager = null;
	private MamCustomerData _customerData;

	/**
	 * 
	 * @param taskCfg -
	 *            task configuration
	 * @param globalEnvironment -
	 *            holds shared global elements for the MAM scope
	 * @param globalSubsystemManager -
	 *            subsystem manager for the global scope
	 */
	protected AbstractGlobalTask(TaskConfig taskCfg,
			GlobalEnvironment globalEnvironment,
			GlobalSubsystemManager globalSubsystemManager) {

		// The response queue is looked up before any field here is set, because the superclass
		// constructor runs first and rejects a null queue.
		super(taskCfg, globalEnvironment
				.globalQueueLookup("Response Managment Task"));
		// The manager must be set before the customer data is built, since getCommonManager reads
		// this field; a null manager fails here with IllegalArgumentException.
		setGlobalSubsystemManager(globalSubsystemManager);
		setGlobalEnvironment(globalEnvironment);
		// One lock for a single reader and writer guards the shared customer data, so all requests
		// through this task take turns on it.
		setCustomerData(MamCustomerDataFactory.create(getCommonManager(),
				MamReadWriteLockFactory
						.createReadWriteLockForSingleReaderWriter()));

	}

	/**
	 * Gets customer data for CMDB access. The customer ID is ignored, the
	 * shared global customer data is always returned.
	 * 
	 * @param customerID
	 *            MAM customer ID representing CMDB store
	 * @return The shared customer data.
	 */
	protected MamCustomerData getCustomerData(MamCustomerID customerID) {
		// The customer ID is not consulted, so requests for unknown customers never fail here as
		// they do in worker tasks.
		return _customerData;
	}

	protected GlobalEnvironment getGlobalEnvironment() {
		return _globalEnvironment;
	}

	private void setGlobalEnvironment(GlobalEnvironment globalEnvironment) {
		_globalEnvironment = globalEnvironment;
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return new StringBuffer().append("Global ").append(super.toString())
				.toString();
	}

	protected CommonManager getCommonManager() {
		return _globalSubsystemManager;
	}

	private void setGlobalSubsystemManager(
			GlobalSubsystemManager globalSubsystemManager) {
		if (globalSubsystemManager == null) {
			throw new IllegalArgumentException(
					"global subsytem manager is null!!!");
		}
		_globalSubsystemManager = globalSubsystemManager;
	}

	private void setCustomerData(MamCustomerData customerData) {
		_customerData = customerData;
	}

}
