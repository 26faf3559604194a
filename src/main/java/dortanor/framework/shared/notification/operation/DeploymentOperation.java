package dortanor.framework.shared.notification.operation;

import dortanor.framework.server.notification.DeploymentManager;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.operation.MamOperation;
import dortanor.framework.shared.notification.exception.DeploymentException;

/**
 * The <code>DeploymentOperation</code> interface defines an operation
 * that is executed against a deployment manager.
 */
public interface DeploymentOperation extends MamOperation
{
	/**
	 * Execute the operation by logic and get the response results.
	 *
	 * @param deploymentManager The deployment manager the operation works on.
	 * @param response The response object where the results of the operation are put.
	 * @throws DeploymentException If an exception is thrown during the operation process.
	 */
	void execute(DeploymentManager deploymentManager, MamResponse response) throws DeploymentException;
}
