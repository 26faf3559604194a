package dortanor.framework.server.notification.notifier.impl;

import dortanor.framework.server.notification.notifier.CmdbChangeNotificationService;
import dortanor.framework.shared.base.MamConstants;
import dortanor.framework.shared.change.CmdbChange;
import dortanor.framework.shared.change.CmdbChangeListener;
import dortanor.framework.shared.change.CmdbChangeListenerCorseGrained;
import dortanor.framework.shared.change.CmdbChangeListenerFineGrained;
import dortanor.framework.shared.change.CmdbChanges;
import dortanor.framework.shared.change.id.ChangeListenerID;
import dortanor.framework.shared.change.impl.AbstractCmdbChangeListener;
import dortanor.framework.shared.manage.customer.id.MamCustomerID;
import dortanor.framework.shared.util.iterator.ReadOnlyIterator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This class implements the CmdbChangeNotificationService.
 * 
 * 
 */
class CmdbChangeNotificationServiceImpl extends AbstractCmdbChangeListener implements CmdbChangeNotificationService{
	
	/**
	 * The subscribers of fine grained notification. 
	 */
	private List _subscribersFineGrained;
	
	/**
	 *  The subscribers of corse grained notification.
	 */
	private List _subscribersCorseGrained;

	/**
	 * Constructs a new instance of this class.
	 * @param publishLevel
	 * @param customerID
	 */
	public CmdbChangeNotificationServiceImpl(MamConstants.Subsystem publishLevel, MamCustomerID customerID) {
		// The base class receives publish level and customer ID before the subscriber lists are
		// set up.
		super(publishLevel, customerID);
		// Both lists start empty, so the notification and unsubscribe paths never meet a null
		// list.
		setSubscribersCorseGrained(new ArrayList());
		setSubscribersFineGrained(new ArrayList());
	}

	/**
	 * Null changes are dropped quietly. Fine grained subscribers always hear of a batch before
	 * coarse grained ones, each in the order they registered.
	 */
	public void onChanges(CmdbChanges changes) {
		
		if(changes == null){
			return;
		}
		
		onChanges4FineGrained(changes);
		onChanges4CorseGrained(changes);
	}
	
	/**
	 * Notifies fine grained subscribers about the given changes.
	 * @param changes
	 */
	private void onChanges4FineGrained(CmdbChanges changes){
		
		if(getSubscribersFineGrained().isEmpty()){
			return;
		}
		
		final Iterator subscribers = 
				getSubscribersFineGrained().iterator();
		
		while(subscribers.hasNext()){
			
			final CmdbChangeListenerFineGrained subscriber =
				(CmdbChangeListenerFineGrained)subscribers.next();
			
			// Each fine grained subscriber sees its own start, every change, then finish, before
			// the next subscriber begins.
			subscriber.onStartDeployment();
			
			// A new iterator is taken per subscriber, because the batch is walked again for each
			// one.
			final ReadOnlyIterator changesIterator =
				changes.getChangesIterator();
			
			while(changesIterator.hasNext()){
				
				final CmdbChange change = 
					(CmdbChange)changesIterator.next();
				
				// Each change dispatches itself to the subscriber, which picks the matching
				// callback.
				change.execute(subscriber);
			}
			
			subscriber.onFinishDeployment();
		}
	}
	
	/**
	 * Notifies corse grained subscribers about the given changes.
	 * @param changes
	 */
	private void onChanges4CorseGrained(CmdbChanges changes){
		
		if(getSubscribersCorseGrained().isEmpty()){
			return;
		}
		
		final Iterator subscribers = 
				getSubscribersCorseGrained().iterator();
		
		while(subscribers.hasNext()){
			
			final CmdbChangeListenerCorseGrained subscriber =
				(CmdbChangeListenerCorseGrained)subscribers.next();
			
			// Coarse grained subscribers get the whole batch in one call rather than change by
			// change.
			subscriber.onChanges(changes);
		}
	}

	/**
	 * Duplicates are not checked, so a listener registered twice is notified twice.
	 */
	public void registerSubscriber(CmdbChangeListenerCorseGrained subscriber) {
		getSubscribersCorseGrained().add(subscriber);
	}

	public void registerSubscriber(CmdbChangeListenerFineGrained subscriber) {
		getSubscribersFineGrained().add(subscriber);
		
	}
	
	/**
	 * Both lists are searched, so the ID is dropped whichever way the listener was registered.
	 */
	public void unsubscribe(ChangeListenerID subscriberID) {
		// removes sub
		removeListener(getSubscribersFineGrained(), subscriberID);
		removeListener(getSubscribersCorseGrained(), subscriberID);
		

	}
	
	/**
	 * Removes the listener associated with the given ID from the given listeners collection.
	 * @param listeners
	 * @param subscriberID
	 */
	private void removeListener(List listeners, ChangeListenerID subscriberID){
		final Iterator itr = listeners.iterator();
		
		while(itr.hasNext()){
			final CmdbChangeListener subscriber = 
					(CmdbChangeListener)itr.next();
			
			// Only the first match is removed; a listener registered twice keeps its other entry.
			if( subscriber.getID().equals(subscriberID)) {
				itr.remove();
				return;
			}
		}
	}
	
	/**
	 * Returns the fine grained subscribers.
	 * @return the fine grained subscribers
	 */
	private List getSubscribersFineGrained() {
		return _subscribersFineGrained;
	}
	
	/**
	 * Sets the subscribers fine grained according to the given param subscribersFineGrained.
	 * @param subscribersFineGrained
	 */
	private void setSubscribersFineGrained(List subscribersFineGrained) {
		_subscribersFineGrained = subscribersFineGrained;
	}
	
	/**
	 * Returns the corse grained subscribers.
	 * @return the corse grained subscribers
	 */
	private List getSubscribersCorseGrained() {
		return _subscribersCorseGrained;
	}
	
	/**
	 * Sets the subscribers corse grained according to the given param subscribersCorseGrained.
	 * @param subscribersCorseGrained
	 */
	private void setSubscribersCorseGrained(List subscribersCorseGrained) {
		_subscribersCorseGrained = subscribersCorseGrained;
	}
}
