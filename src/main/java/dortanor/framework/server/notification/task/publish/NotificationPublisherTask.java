package dortanor.framework.server.notification.task.publish;

import dortanor.framework.server.base.itc.task.AbstractSingleThreadedWorkerTask;
import dortanor.framework.server.manage.environment.GlobalEnvironment;

/**
 * This task is responsible to publish notifications
 * to there subscribers or consumers.
 * This implementation hide the implementation of how these notifications can be
 * consumed.
 */
public class NotificationPublisherTask extends
        AbstractSingleThreadedWorkerTask {

	/**
	 * Never null or empty once constructed, because the constructor routes it through the
	 * validating setter.
	 */
	private String _taskName;

	public NotificationPublisherTask(GlobalEnvironment environment,
	        String taskName) {
		super(environment);

		setTaskName(taskName);
	}

	@Override
	public void shutdown() {

	}

	@Override
	public void init() {

	}

	@Override
	public String getName() {
		return _taskName;
	}

	private void setTaskName(String name) {
		// Rejects null and zero-length names with IllegalArgumentException, so a bad name fails
		// construction rather than later lookups.
		if (name == null || name.length() == 0)
			throw new IllegalArgumentException(
			        "the name NotificationPublisherTask is null or empty !!!");
		
		this._taskName = name;
	}

}
