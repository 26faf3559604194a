package dortanor.framework.shared.notification.exception;

import dortanor.framework.shared.base.CmdbRuntimeException;

/**
 * Unchecked failure of the notification service: registering listeners, starting the JMS
 * publishers and subscribers.
 */
public class NotificationRuntimeException extends CmdbRuntimeException {

	public NotificationRuntimeException(String s) {
		// Unchecked, so callers need not declare it.
		super(s);
	}

	public NotificationRuntimeException(String s, Throwable throwable) {
		// Keeps the underlying error as the cause.
		super(s, throwable);
	}
}
