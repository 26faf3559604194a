/*
 * Coarse-grained listener record. Its constructors accept only coarse-grained listeners and hand
 * them to the shared base, which validates and stores them.
 */
package dortanor.framework.shared.notification.service.listener.impl;

import dortanor.framework.shared.change.CmdbChangeListenerCorseGrained;
import dortanor.framework.shared.notification.filter.CmdbNotificationFilter;
import dortanor.framework.shared.notification.service.listener.ListenerDataCorseGrained;

class ListenerDataCorseGrainedImpl extends ListenerDataImpl implements ListenerDataCorseGrained {
    ListenerDataCorseGrainedImpl(CmdbNotificationFilter filter, CmdbChangeListenerCorseGrained listener) {
        super(filter, listener);
    }

    ListenerDataCorseGrainedImpl(CmdbNotificationFilter filter, CmdbChangeListenerCorseGrained listener, String publishName) {
        super(filter, listener, publishName);
    }

    /**
     * The cast cannot fail, because both constructors admit only a CmdbChangeListenerCorseGrained
     * and the base never replaces the stored listener after construction.
     */
    public CmdbChangeListenerCorseGrained getCorseGrainedListener() {
        return (CmdbChangeListenerCorseGrained) super.getListener();
    }
}
