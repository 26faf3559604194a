/*
 * Read-only view of a registered change listener: its notification filter, the listener itself and
 * an optional publisher name.
 */
package dortanor.framework.shared.notification.service.listener;

import dortanor.framework.shared.change.CmdbChangeListener;
import dortanor.framework.shared.notification.filter.CmdbNotificationFilter;

public interface ListenerData {
    CmdbNotificationFilter getFilter();

    CmdbChangeListener getListener();

    String getPublisherName();
}
