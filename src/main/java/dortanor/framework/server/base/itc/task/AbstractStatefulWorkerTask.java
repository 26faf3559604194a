/*
 * Worker task that takes a caller's TaskConfig or builds one from the global settings reader. Each
 * customer added to it gets a lock of the factory's general read/write kind.
 */
package dortanor.framework.server.base.itc.task;

import dortanor.framework.server.base.itc.lock.MamReadWriteLock;
import dortanor.framework.server.base.itc.lock.MamReadWriteLockFactory;
import dortanor.framework.server.base.itc.task.cfg.TaskConfig;
import dortanor.framework.server.manage.environment.GlobalEnvironment;

/**
 * Mutliple-threaded implementation with customer lock for
 * multiple-reader/one-writer.
 */
public abstract class AbstractStatefulWorkerTask extends AbstractWorkerTask {

	protected AbstractStatefulWorkerTask(TaskConfig taskCfg,
			GlobalEnvironment globalEnvironment) {

		super(taskCfg, globalEnvironment);
	}

	/**
	 * Unlike AbstractWorkerTask's one-argument constructor, this one passes an explicit first
	 * value to TaskConfig.
	 */
	protected AbstractStatefulWorkerTask(GlobalEnvironment globalEnvironment) {

		this(new TaskConfig(5, globalEnvironment.getSettingsReader()),
				globalEnvironment);
	}

	protected final MamReadWriteLock getLock() {

		// addCustomerData reads this once per customer and stores the lock in that customer's
		// data.
		return MamReadWriteLockFactory.createReadWriteLock();
	}
}
