/*
 * Shared storage and validation for listener records. The constructors reject a null filter or
 * listener and, when one is given, a null or empty publisher name; the fields never change
 * afterwards. Equality compares filter, listener and publisher name, while the hash uses only
 * filter and listener. Records that differ only by publisher name therefore share a hash but are
 * unequal.
 */
package dortanor.framework.shared.notification.service.listener.impl;

import dortanor.framework.shared.change.CmdbChangeListener;
import dortanor.framework.shared.notification.filter.CmdbNotificationFilter;
import dortanor.framework.shared.notification.service.listener.ListenerData;

abstract class ListenerDataImpl implements ListenerData {
    private CmdbNotificationFilter _filter;
    private CmdbChangeListener _listener;
    /**
     * Stays null when the two-argument constructor is used, and is never empty otherwise.
     */
    private String _publisherName;

    ListenerDataImpl(CmdbNotificationFilter filter, CmdbChangeListener listener) {
        setFilter(filter);
        setListener(listener);
    }

    /**
     * Delegates to the two-argument constructor first, so the filter and listener checks run
     * before the publisher name check.
     */
    ListenerDataImpl(CmdbNotificationFilter filter, CmdbChangeListener listener, String publisherName) {
        this(filter, listener);
        setPublisherName(publisherName);
    }

    public String getPublisherName() {
        return this._publisherName;
    }

    public CmdbNotificationFilter getFilter() {
        return this._filter;
    }

    private void setFilter(CmdbNotificationFilter filter) {
        if (filter == null) {
            throw new IllegalArgumentException("filter is null !!!");
        }
        this._filter = filter;
    }

    public CmdbChangeListener getListener() {
        return this._listener;
    }

    private void setListener(CmdbChangeListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("listener is null !!!");
        }
        this._listener = listener;
    }

    private void setPublisherName(String publisherName) {
        if (publisherName == null || publisherName.length() == 0) {
            throw new IllegalArgumentException("publisher name is null or empty !!!");
        }
        this._publisherName = publisherName;
    }

    /**
     * Leaving out the publisher name is allowed, because equal records always have equal filters
     * and listeners. For example, a filter hash of 2 and a listener hash of 5 give 2*19+5 = 43.
     */
    public int hashCode() {
        return (getFilter().hashCode() * 19) + getListener().hashCode();
    }

    /**
     * Accepts any ListenerData, not only this class, so a fine-grained record and a coarse-grained
     * record wrapping the same filter, listener and name compare equal.
     */
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof ListenerData)) {
            return false;
        }
        ListenerData listenerData = (ListenerData) obj;
        if (!getFilter().equals(listenerData.getFilter())) {
            return false;
        }
        if (!getListener().equals(listenerData.getListener())) {
            return false;
        }
        // Null-aware comparison of publisher names: two records without a name match on this
        // point, while a record with a name and a record without one do not.
        if (getPublisherName() != null) {
            if (!getPublisherName().equals(listenerData.getPublisherName())) {
                return false;
            }
        } else if (listenerData.getPublisherName() != null) {
            return false;
        }
        return true;
    }
}
