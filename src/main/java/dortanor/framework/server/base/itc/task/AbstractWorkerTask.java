package dortanor.framework.server.base.itc.task;

import dortanor.framework.server.base.itc.lock.MamReadWriteLock;
import dortanor.framework.server.base.itc.queue.BlockingQueue;
import dortanor.framework.server.base.itc.task.cfg.TaskConfig;
import dortanor.framework.server.base.itc.task.customer.MamCustomerData;
import dortanor.framework.server.base.itc.task.customer.MamCustomerDataFactory;
import dortanor.framework.server.manage.environment.GlobalEnvironment;
import dortanor.framework.server.manage.subsystem.SubsystemManager;
import dortanor.framework.shared.base.log.MamLogFactory;
import dortanor.framework.shared.manage.customer.id.MamCustomerID;

import com.mercury.infra.utils.logger.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * This class represents the functionality for the worker task. the function
 * keep track for the data about the customer who make the request if needed and
 * its locks
 */
public abstract class AbstractWorkerTask extends AbstractRequestExecuteTask {
	/**
	 * Worker tasks keep one entry per customer; lookups read the map without locking, so it is
	 * only ever replaced, never changed in place.
	 */
	protected static Log _infoLogger = MamLogFactory.getMamInfoLog();

	/**
	 * data of the customer
	 */
	private Map _customerDataMap = new HashMap();
	private GlobalEnvironment _globalEnvironment = null;

	public AbstractWorkerTask(TaskConfig taskCfg,
			GlobalEnvironment globalEnvironment) {

		super(taskCfg, globalEnvironment
				.globalQueueLookup("Response Managment Task"));
		setGlobalEnvironment(globalEnvironment);

	}

	public AbstractWorkerTask(GlobalEnvironment globalEnvironment) {
		// Uses the TaskConfig default thread count taken from the settings reader.
		this(new TaskConfig(globalEnvironment.getSettingsReader()),
				globalEnvironment);
	}

	protected MamCustomerData getCustomerData(MamCustomerID customerID) {

		// This read is not synchronized; it relies on the map being swapped whole rather than
		// edited.
		MamCustomerData customerData = (MamCustomerData) getCustomerDataMap()
				.get(customerID);
		// A request for a customer not added, or already removed, fails with
		// IllegalArgumentException.
		if (customerData == null) {
			throw new IllegalArgumentException(new StringBuffer().append(
					"customer id [ ").append(customerID).append(
					" ] doesn't exist in task ").append(getName()).toString());

		}
		return customerData;
	}

	/**
	 * add customer id and customer to task
	 * 
	 * @param customerID -
	 *            customer id who want to make a request from the task
	 * @param subsystemManager -
	 *            the manager who can get the repository and taxonomy data
	 */
	public synchronized void addCustomerData(MamCustomerID customerID,
			SubsystemManager subsystemManager) {
		if (customerID == null) {
			throw new IllegalArgumentException("customer id is null!!!");
		}
		// Adding the same customer twice is rejected rather than replacing its data and lock.
		if (getCustomerDataMap().containsKey(customerID) == true) {

			throw new IllegalArgumentException(new StringBuffer().append(
					"customer id [").append(customerID).append(
					"] already exists !!!").toString());
		}

		// getLock decides whether this customer's lock allows one, many, or shared readers and
		// writers.
		MamCustomerData customerData = MamCustomerDataFactory.create(
				subsystemManager, getLock());
		addCustomerDataToMap(customerID, customerData);
		_infoLogger.info(new StringBuffer().append("customer ").append(
				customerID).append(" was added to task : ").append(getName())
				.toString());
	}

	/**
	 * remove data of the customers
	 * 
	 * @param customerID -
	 *            customer id
	 */
	public synchronized void removeCustomerData(MamCustomerID customerID) {
		if (customerID == null) {
			throw new IllegalArgumentException("customer id is null!!!");
		}
		// Removing a missing customer only logs a warning.
		if (getCustomerDataMap().containsKey(customerID) == false) {
			_infoLogger.warn(new StringBuffer()
					.append("trying to remove data in task [ ").append(
							getName()).append(" ] for customer ").append(
							customerID).append(" that doesn't exist !!!")
					.toString());
			return;
		}
		removeCustomerDataFromMap(customerID);

		_infoLogger.info(new StringBuffer().append("customer ").append(
				customerID).append(" was removed from task : ").append(getName())
				.toString());

	}

	/**
	 * This method is used by
	 * 
	 * @link AbstractWorkerTask#addCustomerData(MamCustomerID, SubsystemManager)
	 *       method For obtaining implementation of @link MamReadWriteLock
	 *       object depending on the MAM module
	 * 
	 * @return @link MamReadWriteLock interface implementation according to the
	 *         MAM module
	 */
	protected abstract MamReadWriteLock getLock();

	/**
	 * Gets another task's in-queue from the global environment.
	 * 
	 * @param taskName
	 *            The task's name to query for.
	 * @return The in-queue of the requested task.
	 */
	protected BlockingQueue queueLookup(String taskName) {
		return getGlobalEnvironment().globalQueueLookup(taskName);
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return new StringBuffer().append("Local ").append(super.toString())
				.toString();
	}

	protected GlobalEnvironment getGlobalEnvironment() {
		return _globalEnvironment;
	}

	private void setGlobalEnvironment(GlobalEnvironment globalEnvironment) {
		_globalEnvironment = globalEnvironment;
	}

	private Map getCustomerDataMap() {
		return _customerDataMap;
	}

	private void addCustomerDataToMap(MamCustomerID customerID,
			MamCustomerData customerData) {

		// Copy, change, then publish: readers see either the old or the new map, never one half
		// updated. Both callers are synchronized, so two updates cannot lose each other's change.
		Map customerDataClone = getCustomerDataMapClone();

		customerDataClone.put(customerID, customerData);

		setCustomerDataMap(customerDataClone);

	}

	private void removeCustomerDataFromMap(MamCustomerID customerID) {

		Map customerDataClone = getCustomerDataMapClone();

		customerDataClone.remove(customerID);

		setCustomerDataMap(customerDataClone);
	}

	private void setCustomerDataMap(Map customerData) {
		_customerDataMap = customerData;
	}

	/**
	 * Clones the mapping of customer IDs to their mam data.
	 * This method is used when updating the mapping. you clone
	 * the map and updates it than set the map , this switch must
	 * be synchronized !
	 * 
	 * @return a clone of the current mapping
	 */
	private Map getCustomerDataMapClone() {
		// Assumes the map is always a HashMap, which holds since only clones of the first HashMap
		// are ever set.
		return (Map) (((HashMap) getCustomerDataMap()).clone());
	}

}
