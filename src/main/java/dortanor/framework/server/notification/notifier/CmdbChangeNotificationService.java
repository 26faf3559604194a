package dortanor.framework.server.notification.notifier;

import dortanor.framework.shared.change.CmdbChangeListenerCorseGrained;
import dortanor.framework.shared.change.CmdbChangeListenerFineGrained;
import dortanor.framework.shared.change.id.ChangeListenerID;

/**
 * This interface represents a CmdbChangeNotificationService, which maintains
 * change listeners and notifies them about changes.
 * 
 * 
 */
public interface CmdbChangeNotificationService extends CmdbChangeListenerCorseGrained{
	
	/**
	 * Registers a fine grained change listener with this CmdbChangeNotificationService
	 * @param subscriber
	 */
	public void registerSubscriber(CmdbChangeListenerFineGrained subscriber);
	
	/**
	 * Registers a coarse grained change listener with this CmdbChangeNotificationService
	 * @param subscriber
	 */
	public void registerSubscriber(CmdbChangeListenerCorseGrained subscriber);
	
	/**
	 * Removes the subscriber associated with the given ChangeListenerID from this CmdbChangeNotificationService
	 * @param subscriberID
	 */
	public void unsubscribe(ChangeListenerID subscriberID);
	
}
