/*
 * Public entry point to the package-private implementations. Callers get an empty container here
 * and build fine-grained or coarse-grained listener records, then pass those records to the
 * container's add methods. The static type of the listener argument picks the overload, and so
 * decides which kind of record is made.
 */
package dortanor.framework.shared.notification.service.listener.impl;

import dortanor.framework.shared.change.CmdbChangeListenerCorseGrained;
import dortanor.framework.shared.change.CmdbChangeListenerFineGrained;
import dortanor.framework.shared.notification.filter.CmdbNotificationFilter;
import dortanor.framework.shared.notification.service.listener.ListenerDataCorseGrained;
import dortanor.framework.shared.notification.service.listener.ListenerDataFineGrained;
import dortanor.framework.shared.notification.service.listener.ListenersContainer;

public class ListenersContainerFactory {
    /**
     * Each call returns a new, independent container that holds no listeners.
     */
    public static ListenersContainer createListenerContainer() {
        return new ListenersContainerImpl();
    }

    public static ListenerDataFineGrained createListenerData(CmdbNotificationFilter filter, CmdbChangeListenerFineGrained listenerFineGrained) {
        return new ListenerDataFineGrainedImpl(filter, listenerFineGrained);
    }

    /**
     * The publisher name must be non-empty; otherwise the record constructor throws
     * IllegalArgumentException, as it also does for a null filter or listener.
     */
    public static ListenerDataFineGrained createListenerData(CmdbNotificationFilter filter, CmdbChangeListenerFineGrained listenerFineGrained, String publisherName) {
        return new ListenerDataFineGrainedImpl(filter, listenerFineGrained, publisherName);
    }

    public static ListenerDataCorseGrained createListenerData(CmdbNotificationFilter filter, CmdbChangeListenerCorseGrained listenerCorseGrained) {
        return new ListenerDataCorseGrainedImpl(filter, listenerCorseGrained);
    }

    public static ListenerDataCorseGrained createListenerData(CmdbNotificationFilter filter, CmdbChangeListenerCorseGrained listenerCorseGrained, String publisherName) {
        return new ListenerDataCorseGrainedImpl(filter, listenerCorseGrained, publisherName);
    }
}
