package dortanor.framework.shared.notification.service;

import dortanor.framework.client.manage.api.MamNotification;

/**
 * This interface represents the NotificationService for CMDB changes. It
 * defines the standard API of all NotificationServices (client and server !!!)
 */
public interface CmdbNotificationService extends ChangesHandler, MamNotification {
}
