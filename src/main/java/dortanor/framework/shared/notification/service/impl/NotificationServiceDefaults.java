/*
 * Holds the default filter for listeners registered without one; its match returns true for any
 * changes, so such listeners are dispatched every change set.
 */
package dortanor.framework.shared.notification.service.impl;

import dortanor.framework.shared.change.CmdbChanges;
import dortanor.framework.shared.notification.filter.CmdbNotificationFilter;

class NotificationServiceDefaults {

    static final CmdbNotificationFilter EMPTY_FILTER = new CmdbNotificationEmptyFilter();

    private static class CmdbNotificationEmptyFilter implements CmdbNotificationFilter {
        public boolean match(CmdbChanges notification) {
            return true;
        }
    }
}
