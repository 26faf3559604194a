/*
 * Sends one change batch, whole, to one coarse grained listener through the publish manager of the
 * task named at construction.
 */
package dortanor.framework.server.notification.task.publish.operation.command.impl;

import dortanor.framework.server.notification.task.publish.NotificationPublishManager;
import dortanor.framework.shared.change.CmdbChangeListenerCorseGrained;
import dortanor.framework.shared.change.CmdbChanges;
import dortanor.framework.shared.manage.MamResponse;

/**
 * Publishes a batch of changes to one coarse grained listener on the listener's publisher task.
 */
public class NotificationPublishCommandPublishCorseGrained extends AbstractNotificationPublishCommand {

	private CmdbChangeListenerCorseGrained _listener;

	public NotificationPublishCommandPublishCorseGrained(String publisherName, CmdbChangeListenerCorseGrained listener,
			CmdbChanges changes) {
		super(publisherName, changes);
		// Runs after super, so a bad name or null changes fails first and the listener is checked
		// only after them.
		if (listener == null) {
			throw new IllegalArgumentException("listener is null !!!");
		}
		_listener = listener;
	}

	public String getOperationName() {
		return "Notification publish command: publish corse grained";
	}

	public void notificationPublishCommandExecute(NotificationPublishManager implManager, MamResponse response) {
		// The whole batch goes in one call; NotificationPublishManagerImpl logs a RuntimeException
		// from the listener and rethrows it.
		implManager.publish(getChanges(), _listener);
	}
}
