/*
 * Publishes Serializable payloads as JMS object messages on one topic found through JNDI, using a
 * single lazily created instance. getInstance builds the connection, session and publisher once,
 * and sendMessage then reuses them for every message.
 */
package dortanor.server.world.report.util;

import java.io.Serializable;

import javax.jms.JMSException;
import javax.jms.ObjectMessage;
import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public class ServiceLocator
{
    private Context jndiContext;
    private final String JMS_FACTORY = "dortanor/TopicConnectionFactory";
    private static final String topicName = "dortanor/scrollableReportTopic";
    private final TopicConnectionFactory topicConnectionFactory;
    private final TopicConnection topicConnection;
    private final TopicSession topicSession;
    private final Topic topic;
    private final TopicPublisher topicPublisher;
    private static Object lock = new Object();
    private static ServiceLocator instance;

    private ServiceLocator() throws NamingException, JMSException
    {
        this.jndiContext = new InitialContext();
        topicConnectionFactory = (TopicConnectionFactory) jndiContext.lookup(JMS_FACTORY);
        topicConnection = topicConnectionFactory.createTopicConnection();
        // The session is not transacted, so each publish is sent at once rather than held until a
        // commit.
        topicSession = topicConnection.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);
        topic = (Topic) jndiContext.lookup(topicName);
        topicPublisher = topicSession.createPublisher(topic);
    }

    public void sendMessage(Serializable message) throws JMSException, NamingException
    {
        ObjectMessage m = topicSession.createObjectMessage();
        m.setObject(message);
        // Publishes are serialized on the shared publisher when several threads send at once.
        synchronized (topicPublisher) {
            topicPublisher.publish(m);
        }
    }

    public static ServiceLocator getInstance() throws NamingException, JMSException
    {
        // If the constructor throws, instance stays null and the next call tries the lookups
        // again.
        synchronized (lock) {
            if (instance == null) {
                instance = new ServiceLocator();
            }
            return instance;
        }
    }
}
