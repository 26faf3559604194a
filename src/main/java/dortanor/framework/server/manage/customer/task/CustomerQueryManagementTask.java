/*
 * Follows the same pattern as CustomerManagementTask but is bound to a CustomerQueryManager, with
 * the default task configuration, the global environment, a fixed name constant, and empty init
 * and shutdown hooks.
 */
package dortanor.framework.server.manage.customer.task;

import dortanor.framework.server.base.itc.task.AbstractGlobalTask;
import dortanor.framework.server.base.itc.task.cfg.TaskConfig;
import dortanor.framework.server.manage.customer.CustomerQueryManager;
import dortanor.framework.server.manage.environment.GlobalEnvironment;

public class CustomerQueryManagementTask extends AbstractGlobalTask {
	public static final String NAME = "Customer Query Management Task";

	public CustomerQueryManagementTask(CustomerQueryManager customerManager, GlobalEnvironment globalEnvironment) {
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
