package dortanor.framework.shared.notification.operation.command;

import dortanor.framework.server.notification.DeploymentManager;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.operation.command.CmdbCommand;
import dortanor.framework.shared.notification.exception.DeploymentException;

/**
 * The <code>DeploymentCommand</code> interface defines a command
 * that is executed against a deployment manager.
 */
public interface DeploymentCommand extends CmdbCommand
{
	/**
	 * Execute the command by logic and get the response results.
	 *
	 * @param deploymentManager The deployment manager the command works on.
	 * @param response The response object where the results of the command are put.
	 * @throws DeploymentException If an exception is thrown during the command process.
	 */
	void executeDeploymentCommand(DeploymentManager deploymentManager, MamResponse response) throws DeploymentException;
}
