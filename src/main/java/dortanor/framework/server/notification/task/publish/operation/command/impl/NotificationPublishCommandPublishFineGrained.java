/*
 * Sends one change batch to one fine grained listener through the publish manager of the task
 * named at construction.
 */
package dortanor.framework.server.notification.task.publish.operation.command.impl;

import dortanor.framework.server.notification.task.publish.NotificationPublishManager;
import dortanor.framework.shared.change.CmdbChangeListenerFineGrained;
import dortanor.framework.shared.change.CmdbChanges;
import dortanor.framework.shared.manage.MamResponse;

/**
 * Publishes a batch of changes, change by change, to one fine grained listener on the listener's
 * publisher task.
 */
public class NotificationPublishCommandPublishFineGrained extends AbstractNotificationPublishCommand {

	private CmdbChangeListenerFineGrained _listener;

	public NotificationPublishCommandPublishFineGrained(String publisherName, CmdbChangeListenerFineGrained listener,
			CmdbChanges changes) {
		super(publisherName, changes);
		// Checked after super, so a null name or null changes is reported before a null listener.
		if (listener == null) {
			throw new IllegalArgumentException("listener is null !!!");
		}
		_listener = listener;
	}

	public String getOperationName() {
		return "Notification publish command: publish fine grained";
	}

	public void notificationPublishCommandExecute(NotificationPublishManager implManager, MamResponse response) {
		// Overload resolution picks the fine grained publish because _listener is declared as
		// CmdbChangeListenerFineGrained.
		implManager.publish(getChanges(), _listener);
	}
}
