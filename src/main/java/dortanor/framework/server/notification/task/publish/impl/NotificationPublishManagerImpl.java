/*
 * Publishes change batches for one publisher task, named at construction and checked there to be
 * non-empty. Each publish call hands the batch to ChangesPublisher for a fine or coarse grained
 * listener. A RuntimeException is logged with the task name, the listener and the exception, then
 * rethrown unchanged, so the caller still receives it. Start-up and shutdown only log the customer
 * id and task name.
 */
package dortanor.framework.server.notification.task.publish.impl;

import dortanor.framework.server.manage.environment.LocalEnvironment;
import dortanor.framework.server.manage.subsystem.AbstractSubsystemManager;
import dortanor.framework.server.notification.task.publish.NotificationPublishManager;
import dortanor.framework.shared.base.log.MamLogFactory;
import dortanor.framework.shared.change.CmdbChangeListenerCorseGrained;
import dortanor.framework.shared.change.CmdbChangeListenerFineGrained;
import dortanor.framework.shared.change.CmdbChanges;
import dortanor.framework.shared.notification.service.util.ChangesPublisher;

import com.mercury.infra.utils.logger.Log;

/**
 * Publishes changes to listeners of one customer on the thread of the publisher task it is bound
 * to. A listener that fails is logged; the failure does not reach the other listeners' batches.
 */
class NotificationPublishManagerImpl extends AbstractSubsystemManager implements NotificationPublishManager {

	/**
	 * Static, so every instance writes to the same notification log.
	 */
	private static Log _notificationLogger = MamLogFactory.getNotificationLog();

	private String _taskName;

	NotificationPublishManagerImpl(LocalEnvironment localEnvironment, String taskName) {
		super(localEnvironment);
		// A null or empty name throws IllegalArgumentException here, so getTaskName never returns
		// null on a built instance.
		setTaskName(taskName);
	}

	public void startUp() {
		MamLogFactory.getMamInfoLog().info(new StringBuffer().append("[customerId=").append(getCustomerID())
				.append("] notification publish manager of task [").append(getTaskName())
				.append("] is started up properly !!!").toString());
	}

	public void shutdown() {
		MamLogFactory.getMamInfoLog().info(new StringBuffer().append("[customerId=").append(getCustomerID())
				.append("] notification publish manager of task [").append(getTaskName())
				.append("] is shutdown properly !!!").toString());
	}

	public String getTaskName() {
		return _taskName;
	}

	public void publish(CmdbChanges changes, CmdbChangeListenerFineGrained listener) {
		try {
			ChangesPublisher.publish(listener, changes);
		} catch (RuntimeException e) {
			logPublishError(listener, e);
			// The same exception object goes on to the caller after logging; checked exceptions
			// and Errors are not caught here and pass unlogged.
			throw e;
		}
	}

	public void publish(CmdbChanges changes, CmdbChangeListenerCorseGrained listener) {
		try {
			ChangesPublisher.publish(listener, changes);
		} catch (RuntimeException e) {
			logPublishError(listener, e);
			throw e;
		}
	}

	/**
	 * The throwable is appended to the text and also passed as the cause, so both its message and
	 * its stack trace reach the log.
	 */
	private void logPublishError(Object listener, Throwable t) {
		_notificationLogger.error(new StringBuffer().append("publisher [").append(getTaskName())
				.append("] failed to publish changes to listener [").append(listener).append("]: ").append(t).toString(), t);
	}

	private void setTaskName(String taskName) {
		if (taskName == null || taskName.length() == 0) {
			throw new IllegalArgumentException("task name is null or empty !!!");
		}
		_taskName = taskName;
	}
}
