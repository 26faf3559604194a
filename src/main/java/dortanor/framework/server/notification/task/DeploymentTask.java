/*
 * Runs deployment work as a single-threaded worker task. It reports a fixed name, logs one line at
 * init and one at shutdown, and offers the held DeploymentManager as the subsystem manager used
 * for execution.
 */
package dortanor.framework.server.notification.task;

import dortanor.framework.server.base.itc.task.AbstractSingleThreadedWorkerTask;
import dortanor.framework.server.manage.environment.GlobalEnvironment;
import dortanor.framework.server.manage.subsystem.SubsystemManager;
import dortanor.framework.server.notification.DeploymentManager;
import dortanor.framework.shared.base.log.MamLogFactory;

public class DeploymentTask extends AbstractSingleThreadedWorkerTask {

	/**
	 * Returned by getName, so every instance reports this same name.
	 */
	public static final String NAME = "Deployment Task";

	private DeploymentManager _deploymentManager;

	public DeploymentTask(GlobalEnvironment environment) {
		super(environment);
	}

	private DeploymentManager getDeploymentManager() {
		return _deploymentManager;
	}

	private void setDeploymentManager(DeploymentManager deploymentManager) {
		_deploymentManager = deploymentManager;
	}

	/**
	 * Returns whatever deployment manager the field holds when called, typed as its
	 * SubsystemManager supertype.
	 */
	protected SubsystemManager getSubsystemManagerForExecution() {
		return getDeploymentManager();
	}

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public void init() {
		MamLogFactory.getMamInfoLog().info("Deployment task is started up properly !!!");

	}

	@Override
	public void shutdown() {
		MamLogFactory.getMamInfoLog().info("Deployment task is shutdown properly !!!");

	}

}
