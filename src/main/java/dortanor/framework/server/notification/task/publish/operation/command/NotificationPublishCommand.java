package dortanor.framework.server.notification.task.publish.operation.command;

import dortanor.framework.server.notification.task.publish.NotificationPublishManager;
import dortanor.framework.shared.base.MamException;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.operation.command.CmdbCommand;

/**
 * An interface for a command which is specialized in manipulating
 * notification publish manager
 * 
 */
public interface NotificationPublishCommand extends CmdbCommand {
	/**
	 * This method can be used to execute a command, it can fill the response with
	 * the result of the operation
	 * @param implManager A notification publish manager to be used for execution
	 * @param response the response data structure
	 */
	public void notificationPublishCommandExecute(NotificationPublishManager implManager,
			MamResponse response) throws MamException;
}
