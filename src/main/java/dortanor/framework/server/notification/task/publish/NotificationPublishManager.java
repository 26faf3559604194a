package dortanor.framework.server.notification.task.publish;

import dortanor.framework.server.manage.subsystem.SubsystemManager;
import dortanor.framework.shared.change.CmdbChangeListenerCorseGrained;
import dortanor.framework.shared.change.CmdbChangeListenerFineGrained;
import dortanor.framework.shared.change.CmdbChanges;

/**
 * This is the base interface for notification publishers.
 * The class that will implement this interface will be responsible to publish
 * the notification to there subscribers or consumer. The subscriber or the consumer can be a
 * subsystem or external system depending to the notification type.
 */
public interface NotificationPublishManager extends SubsystemManager {

	
	/**
	 * 
	 * @return The name of the NotificationPublishTask managed by this publish manager
	 */
	public String getTaskName();
	
	/**
	 * Publish notification to all subscribers.
	 * Send the notification to their subscribers depending on the type
	 * of the notification.
	 * @param changes The modified configuration items.
	 */
	public void publish(CmdbChanges changes, CmdbChangeListenerFineGrained listener);

	/**
	 * Publish notification to all subscribers.
	 * Send the notification to their subscribers depending on the type
	 * of the notification.
	 * @param changes The modified configuration items.
	 */
	public void publish(CmdbChanges changes, CmdbChangeListenerCorseGrained listener);
	
}
