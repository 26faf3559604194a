/*
 * Worker task that takes a caller's TaskConfig or builds one from the global settings reader. Each
 * customer added to it gets the lock kind made for multiple readers and multiple writers.
 */
package dortanor.framework.server.base.itc.task;

import dortanor.framework.server.base.itc.lock.MamReadWriteLock;
import dortanor.framework.server.base.itc.lock.MamReadWriteLockFactory;
import dortanor.framework.server.base.itc.task.cfg.TaskConfig;
import dortanor.framework.server.manage.environment.GlobalEnvironment;

/**
 * Provides a multithreaded implementation with the appropriate lock for
 * multiple-readers/multiple-writers.
 */
public abstract class AbstractStatelessWorkerTask extends AbstractWorkerTask {

	protected AbstractStatelessWorkerTask(TaskConfig taskCfg,
			GlobalEnvironment globalEnvironment) {

		super(taskCfg, globalEnvironment);
	}

	protected AbstractStatelessWorkerTask(GlobalEnvironment globalEnvironment) {

		this(new TaskConfig(6, globalEnvironment.getSettingsReader()),
				globalEnvironment);
	}

	/**
	 * execute locks the write side for CmdbUpdate operations and the read side for all others,
	 * holding it around operation.execute.
	 */
	protected final MamReadWriteLock getLock() {

		return MamReadWriteLockFactory
				.createReadWriteLockForMultipleReadersAndWrites();
	}
}
