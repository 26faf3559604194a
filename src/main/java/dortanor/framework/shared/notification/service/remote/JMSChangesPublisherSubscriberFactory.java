/*
 * Creates the JMS publisher and the receiver for a given subscriber ID.
 */
package dortanor.framework.shared.notification.service.remote;

import dortanor.framework.shared.notification.service.ChangesHandler;

public interface JMSChangesPublisherSubscriberFactory {
    public ChangesHandler createPublisher(String subscriberID);
    public ChangesReceiver createSubscriber(ChangesHandler changesHandler, String subscriberID);
}
