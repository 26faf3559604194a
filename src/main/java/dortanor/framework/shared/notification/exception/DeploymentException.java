package dortanor.framework.shared.notification.exception;

import dortanor.framework.shared.base.MamException;

/**
 * Failure of a deployment operation or command run against the deployment manager.
 */
public class DeploymentException extends MamException {

	public DeploymentException(String s) {
		// Message only, with no cause.
		super(s);
	}

	public DeploymentException(String s, Throwable throwable) {
		// Keeps the underlying error as the cause.
		super(s, throwable);
	}
}
