package dortanor.framework.server.notification.service.local;

import dortanor.framework.shared.change.CmdbChangeListenerCorseGrained;
import dortanor.framework.shared.change.CmdbChangeListenerFineGrained;
import dortanor.framework.shared.notification.filter.CmdbNotificationFilter;
import dortanor.framework.shared.notification.service.ChangesDispatcher;
import dortanor.framework.shared.notification.service.listener.ListenerDataCorseGrained;
import dortanor.framework.shared.notification.service.listener.ListenerDataFineGrained;
import dortanor.framework.shared.notification.service.listener.ListenersContainer;
import dortanor.framework.shared.notification.service.listener.impl.ListenersContainerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Local listeners manager whose listeners are each bound to one of the publisher tasks, taken in
 * turn, so the changes of one listener are always published in order by the same task while
 * different listeners are served by different tasks.
 */
public class ConcurrentLocalListenersManagerImpl extends LocalListenersManagerImpl {

	/**
	 * Copy of the caller's set in its iteration order. Each index is a fixed place in the
	 * rotation, and the list is never empty after the constructor.
	 */
	private List _publishTaskNames;

	/**
	 * Index of the publisher given to the next listener; always in 0 to size - 1.
	 */
	private int _nextPublisher = 0;

	public ConcurrentLocalListenersManagerImpl(final ListenersContainer listenersContainer,
			final ChangesDispatcher changesDispatcher, final Set publishTaskNames) {
		super(listenersContainer, changesDispatcher);
		// An empty set would make the modulo in nextPublisherName divide by zero, so it is refused
		// here.
		if (publishTaskNames == null || publishTaskNames.isEmpty()) {
			throw new IllegalArgumentException("publish task names are null or empty !!!");
		}
		// Copied, so later changes to the caller's set do not alter the rotation.
		_publishTaskNames = new ArrayList(publishTaskNames);
	}

	protected ListenerDataFineGrained createListenerDataFineGrained(CmdbNotificationFilter filter,
			CmdbChangeListenerFineGrained listener) {
		// Each new listener takes the next publisher in turn, so successive registrations land on
		// different tasks.
		return ListenersContainerFactory.createListenerData(filter, listener, nextPublisherName());
	}

	protected ListenerDataCorseGrained createListenerDataCorseGrained(CmdbNotificationFilter filter,
			CmdbChangeListenerCorseGrained listener) {
		return ListenersContainerFactory.createListenerData(filter, listener, nextPublisherName());
	}

	/**
	 * Round robin over the publisher task names.
	 */
	private synchronized String nextPublisherName() {
		// Synchronized so two registrations never take the same index before it moves on. Example:
		// with 3 names, calls return names 0, 1, 2, 0, 1, ...
		String name = (String) _publishTaskNames.get(_nextPublisher);
		_nextPublisher = (_nextPublisher + 1) % _publishTaskNames.size();
		return name;
	}
}
