/*
 * Declares the worker task for view queries. Its thread count comes from a fixed system parameter
 * and, together with the environment's settings reader, builds the TaskConfig handed to the
 * stateless worker base class; init and shutdown only write an info log line.
 */
package dortanor.framework.server.view.task;

import dortanor.common.system.defines.SystemParameters;
import dortanor.framework.server.base.itc.task.AbstractStatelessWorkerTask;
import dortanor.framework.server.base.itc.task.cfg.TaskConfig;
import dortanor.framework.server.manage.environment.GlobalEnvironment;
import dortanor.framework.shared.base.log.MamLogFactory;

public class ViewQueryTask extends AbstractStatelessWorkerTask{

	public static final String NAME = "View query task";
	/**
	 * Copied from SystemParameters once, when this class is initialized.
	 */
	public static final int THREAD_POOL_SIZE = SystemParameters.MAPSERVER_QUERY_THREAD_SIZE; 
	
	public ViewQueryTask(GlobalEnvironment environment) {
		super(new TaskConfig(THREAD_POOL_SIZE, environment.getSettingsReader()), environment);
	}
	
	public String getName() {
		return NAME;
	}

	public void init() {
		MamLogFactory.getMamInfoLog().info("ViewQueryTask is started up properly !!!");
	}

	public void shutdown() {
		MamLogFactory.getMamInfoLog().info("ViewQueryTask is shutdown properly !!!");
	}

}
