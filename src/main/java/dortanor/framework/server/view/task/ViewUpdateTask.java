/*
 * Declares the worker task for view updates, shaped like the query task but sized by the update
 * thread parameter. The pool size and the environment's settings reader form the TaskConfig passed
 * to the stateless worker base class, and init and shutdown only log.
 */
package dortanor.framework.server.view.task;

import dortanor.common.system.defines.SystemParameters;
import dortanor.framework.server.base.itc.task.AbstractStatelessWorkerTask;
import dortanor.framework.server.base.itc.task.cfg.TaskConfig;
import dortanor.framework.server.manage.environment.GlobalEnvironment;
import dortanor.framework.shared.base.log.MamLogFactory;

public class ViewUpdateTask extends AbstractStatelessWorkerTask {

	public static final String NAME = "View update task";
	/**
	 * Fixed when the class is initialized, separately from the query task's pool size.
	 */
	public static final int THREAD_POOL_SIZE = SystemParameters.MAPSERVER_UPDATE_THREAD_SIZE;
	
	public ViewUpdateTask(GlobalEnvironment environment) {
		super(new TaskConfig(THREAD_POOL_SIZE, environment.getSettingsReader()), environment);
	}
	
	public String getName() {
		return NAME;
	}

	public void init() {
		MamLogFactory.getMamInfoLog().info("ViewUpdateTask is started up properly !!!");
	}

	public void shutdown() {
		MamLogFactory.getMamInfoLog().info("ViewUpdateTask is shutdown properly !!!");
	}

}
