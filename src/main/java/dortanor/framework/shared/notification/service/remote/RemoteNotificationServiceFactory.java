package dortanor.framework.shared.notification.service.remote;

import dortanor.framework.client.manage.api.MamNotification;
import dortanor.framework.client.notification.JMSEnvironment;
import dortanor.framework.server.base.cfg.impl.WorkaroundSettingsReader;
import dortanor.framework.shared.base.MamConstants;
import dortanor.framework.shared.notification.service.impl.ChangesDispatcherFactory;
import dortanor.framework.shared.notification.service.listener.impl.ListenersContainerFactory;

/**
 * Factory for creating the notification service of a client in another JVM: its listeners are
 * registered at the server through the RMI API and get the server's changes through JMS.
 */
public class RemoteNotificationServiceFactory {

    /**
     * The JMS environment is the default naming environment of the RMI API and the notification
     * settings.
     */
    public static MamNotification create() {
        // The settings are read again on each call to create.
        final WorkaroundSettingsReader settings = new WorkaroundSettingsReader();
        final JMSEnvironment jmsEnvironment = new JMSEnvironment();
        // The RMI environment goes in first, so the notification settings put after it replace any
        // key it shares with them.
        jmsEnvironment.putAll(MamConstants.API.RMI.DEFAULT_RMI_ENVIRONMENT);
        jmsEnvironment.put(MamConstants.Notification.NOTIFICATION_JMS_CONNECTION_FACTORY, settings.getString(MamConstants.Notification.NOTIFICATION_JMS_CONNECTION_FACTORY));
        jmsEnvironment.put(MamConstants.Notification.NOTIFICATION_TOPIC_JNDI_NAME, settings.getString(MamConstants.Notification.NOTIFICATION_TOPIC_JNDI_NAME));
        // Boxed as Integer and Long, since the environment holds objects.
        jmsEnvironment.put(MamConstants.Notification.RETRIES_NUMBER, new Integer(settings.getInt(MamConstants.Notification.RETRIES_NUMBER)));
        jmsEnvironment.put(MamConstants.Notification.INTERVAL_BETWEEN_RETRIES_MSEC, new Long(settings.getLong(MamConstants.Notification.INTERVAL_BETWEEN_RETRIES_MSEC)));
        // Each call builds a new service with its own listener container, dispatcher and JMS
        // publisher/subscriber factory.
        return new CmdbRemoteNotificationServiceImpl(new RemoteListenersManagerImpl(ListenersContainerFactory.createListenerContainer(),
                ChangesDispatcherFactory.create(), new JMSChangesPublisherSubscriberFactoryImpl(jmsEnvironment)));
    }
}
