/*
 * Fine-grained listener record. Its constructors accept only fine-grained listeners and hand them
 * to the shared base, which validates and stores them.
 */
package dortanor.framework.shared.notification.service.listener.impl;

import dortanor.framework.shared.change.CmdbChangeListenerFineGrained;
import dortanor.framework.shared.notification.filter.CmdbNotificationFilter;
import dortanor.framework.shared.notification.service.listener.ListenerDataFineGrained;

class ListenerDataFineGrainedImpl extends ListenerDataImpl implements ListenerDataFineGrained {
    ListenerDataFineGrainedImpl(CmdbNotificationFilter filter, CmdbChangeListenerFineGrained listener) {
        super(filter, listener);
    }

    ListenerDataFineGrainedImpl(CmdbNotificationFilter filter, CmdbChangeListenerFineGrained listener, String publisherName) {
        super(filter, listener, publisherName);
    }

    /**
     * The cast cannot fail, because both constructors admit only a CmdbChangeListenerFineGrained
     * and the base never replaces the stored listener after construction.
     */
    public CmdbChangeListenerFineGrained getFineGrainedListener() {
        return (CmdbChangeListenerFineGrained) getListener();
    }
}
