package dortanor.framework.server.notification.task.publish.operation;

import dortanor.framework.server.notification.task.publish.NotificationPublishManager;
import dortanor.framework.shared.base.MamException;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.operation.MamOperation;

/**  An interface for operation implementations which are specialized in manipulating notification publish manager
 * 
 */
public interface NotificationPublishOperation extends MamOperation
{
	 /**
	 * This method can be used to execute an operation, it can fill the response with the result of the operation
	 * @param implManager A notification publish manager to be used for execution
	 * @param response the response data structure
	 */
	public void notificationPublishExecute(NotificationPublishManager implManager,MamResponse response) throws MamException;
}
