package dortanor.framework.server.notification.task.publish.impl;

import dortanor.framework.server.manage.environment.LocalEnvironment;
import dortanor.framework.server.notification.task.publish.NotificationPublishManager;

/**
 * A factory for notification publish manager
 */
public class NotificationPublishManagerFactory {

	/**
	 * A factory method which creates notification publish manager instance
	 * @param env The local environment
	 * @param taskName name of the task to which the notification publish manager is bound
	 * @return A notification publish manager instance
	 */
	public static NotificationPublishManager create(LocalEnvironment env,String taskName) {
		// Each call builds a new manager bound to the given task name; no instance is cached or
		// shared between calls.
		return new NotificationPublishManagerImpl(env, taskName);
	}
	
}
