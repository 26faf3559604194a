/*
 * Worker task that builds its TaskConfig from the global environment's settings reader and gives
 * each added customer a single reader/writer lock.
 */
package dortanor.framework.server.base.itc.task;

import dortanor.framework.server.base.itc.lock.MamReadWriteLock;
import dortanor.framework.server.base.itc.lock.MamReadWriteLockFactory;
import dortanor.framework.server.base.itc.task.cfg.TaskConfig;
import dortanor.framework.server.manage.environment.GlobalEnvironment;

/**
 * Provides a single threaded implementation with the appropriate lock for
 * one-writer/one-reader.
 */
public abstract class AbstractSingleThreadedWorkerTask extends
		AbstractWorkerTask {
	protected AbstractSingleThreadedWorkerTask(
			GlobalEnvironment globalEnvironment) {
		super(new TaskConfig(1, globalEnvironment.getSettingsReader()),
				globalEnvironment);
	}

	/**
	 * addCustomerData calls this once per added customer. execute then takes the write side for
	 * CmdbUpdate operations and the read side otherwise.
	 */
	protected final MamReadWriteLock getLock() {
		return MamReadWriteLockFactory
				.createReadWriteLockForSingleReaderWriter();
	}
}
