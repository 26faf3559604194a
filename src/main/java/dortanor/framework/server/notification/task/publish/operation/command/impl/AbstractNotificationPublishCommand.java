/*
 * Holds the publisher task name and the change batch, both checked at construction.
 * getExecutionTaskQueueName returns that name, which picks the task queue that runs the command.
 * doExecute casts the task's manager to NotificationPublishManager and passes it to the subclass's
 * notificationPublishCommandExecute.
 */
package dortanor.framework.server.notification.task.publish.operation.command.impl;

import dortanor.framework.server.manage.subsystem.CommonManager;
import dortanor.framework.server.notification.task.publish.NotificationPublishManager;
import dortanor.framework.server.notification.task.publish.operation.command.NotificationPublishCommand;
import dortanor.framework.shared.base.MamException;
import dortanor.framework.shared.change.CmdbChanges;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.operation.impl.AbstractMamCommand;

/**
 * Base of the publish commands: the command runs on the publisher task named at construction,
 * whose manager is a notification publish manager.
 */
abstract class AbstractNotificationPublishCommand extends AbstractMamCommand implements NotificationPublishCommand {

	private String _publisherName;

	private CmdbChanges _changes;

	protected AbstractNotificationPublishCommand(String publisherName, CmdbChanges changes) {
		if (publisherName == null || publisherName.length() == 0) {
			throw new IllegalArgumentException("publisher name is null or empty !!!");
		}
		if (changes == null) {
			throw new IllegalArgumentException("changes are null !!!");
		}
		_publisherName = publisherName;
		_changes = changes;
	}

	protected void doExecute(CommonManager manager, MamResponse response) throws MamException {
		// The cast throws ClassCastException if the command runs on a task whose manager is of
		// another type.
		notificationPublishCommandExecute((NotificationPublishManager) manager, response);
	}

	public String getExecutionTaskQueueName() {
		// Two commands built with the same publisher name report the same queue.
		return _publisherName;
	}

	protected CmdbChanges getChanges() {
		return _changes;
	}
}
