/*
 * Creates JMS publishers and subscribers that all share one JMSEnvironment held by this factory.
 */
package dortanor.framework.shared.notification.service.remote;

import dortanor.framework.client.notification.JMSEnvironment;
import dortanor.framework.shared.notification.service.ChangesHandler;

class JMSChangesPublisherSubscriberFactoryImpl implements JMSChangesPublisherSubscriberFactory{
    private JMSEnvironment _jmsEnvironment;

    public JMSChangesPublisherSubscriberFactoryImpl(JMSEnvironment jmsEnvironment) {
        setJmsEnvironment(jmsEnvironment);
    }

    public ChangesHandler createPublisher(String subscriberID) {
        // Each call builds a new publisher, which reads its retry and lookup settings from the
        // shared environment.
        return new JMSChangesPublisher(getJmsEnvironment(), subscriberID);
    }

    public ChangesReceiver createSubscriber(ChangesHandler changesHandler, String subscriberID) {
        return new JMSChangesSubscriber(changesHandler, getJmsEnvironment(), subscriberID);
    }

    private JMSEnvironment getJmsEnvironment() {
        return _jmsEnvironment;
    }

    private void setJmsEnvironment(JMSEnvironment jmsEnvironment) {
        // A null environment is replaced with a new JMSEnvironment, so every adapter this factory
        // creates gets a non-null environment.
        if(jmsEnvironment == null) {
            jmsEnvironment = new JMSEnvironment();
        }
        this._jmsEnvironment = jmsEnvironment;
    }
}
