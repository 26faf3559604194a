/*
 * Declares a global task bound to a CustomerManager, built with the default task configuration and
 * the global environment. It reports a fixed name, and its init and shutdown hooks do nothing.
 */
package dortanor.framework.server.manage.customer.task;

import dortanor.framework.server.base.itc.task.AbstractGlobalTask;
import dortanor.framework.server.base.itc.task.cfg.TaskConfig;
import dortanor.framework.server.manage.customer.CustomerManager;
import dortanor.framework.server.manage.environment.GlobalEnvironment;

public class CustomerManagementTask extends AbstractGlobalTask {
	public static final String NAME = "Customer Management Task";

	public CustomerManagementTask(CustomerManager customerManager, GlobalEnvironment globalEnvironment) {
		super(TaskConfig.DEFAULT_TASK_CONFIG, globalEnvironment, customerManager);
	}

	public String getName() {
		return NAME;
	}

	public void init() {
	}

	public void shutdown() {
	}

}
