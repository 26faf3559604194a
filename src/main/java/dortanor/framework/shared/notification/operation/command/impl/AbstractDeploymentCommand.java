/*
 * Bridges the generic deployment-operation entry point to the command-specific one: execute hands
 * the deployment manager and response straight to executeDeploymentCommand, which each concrete
 * command in this package implements. The class is package-private, so only classes in this
 * package can extend it.
 */
package dortanor.framework.shared.notification.operation.command.impl;

import dortanor.framework.server.manage.subsystem.CommonManager;
import dortanor.framework.server.notification.DeploymentManager;
import dortanor.framework.shared.base.MamException;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.notification.exception.DeploymentException;
import dortanor.framework.shared.notification.operation.command.DeploymentCommand;
import dortanor.framework.shared.notification.operation.impl.AbstractDeploymentOperation;

abstract class AbstractDeploymentCommand extends AbstractDeploymentOperation implements DeploymentCommand
{
	/**
	 * @see dortanor.framework.shared.notification.operation.DeploymentOperation#execute(dortanor.framework.server.notification.DeploymentManager, dortanor.framework.shared.manage.MamResponse)
	 */
	public void execute(DeploymentManager deploymentManager, MamResponse cmdbResponse) throws DeploymentException
	{
		// Pure delegation: both arguments go unchanged to the command's own method, and any
		// DeploymentException it throws propagates to the caller.
		this.executeDeploymentCommand(deploymentManager, cmdbResponse);
	}

	/* (non-Javadoc)
	 * @see dortanor.framework.shared.notification.operation.impl.AbstractDeploymentOperation#doExecute(dortanor.framework.server.manage.subsystem.CommonManager, dortanor.framework.shared.manage.MamResponse)
	 */
	protected void doExecute(CommonManager manager, MamResponse response) throws MamException
	{
		// Adds nothing to the inherited behaviour; removing this override leaves the superclass
		// version in effect.
		super.doExecute(manager, response);
	}
}
