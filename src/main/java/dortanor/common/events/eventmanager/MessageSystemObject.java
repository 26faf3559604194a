/*
 * Shared JMS plumbing for topic senders. When the class is first used, it loads the connection
 * factory and all topics from the jms resource bundle through a naming context and keeps them in
 * static fields that every instance reads. Each instance opens its own TopicConnection in the
 * constructor, and subclasses add the session and publisher. reconnect revives a dropped
 * connection or, failing that, reloads the parameters and opens a fresh one.
 */
package dortanor.common.events.eventmanager;

import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.utils.Portable;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.ResourceBundle;

import javax.jms.JMSException;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicSession;
import javax.naming.Context;

import org.apache.log4j.Category;

public abstract class MessageSystemObject
{

    private static final Category cat = Category.getInstance(
        dortanor.common.events.eventmanager.MessageSystemObject.class.getName());

    /**
     * Shared by all instances; it stays null if loading failed, and createNewTopicConnection
     * retries the load in that case.
     */
    protected static TopicConnectionFactory topicConnectionFactory = null;
    TopicConnection topicConnection = null;
    TopicSession topicSession = null;
    Topic topic = null;

    /**
     * Maps a bundle key, which for a subsystem is its number as a string, to the Topic looked up
     * under that key's value.
     */
    static final Hashtable topics = new Hashtable();

    boolean isInit = false;

    private static final String PROPERTY_FILE_NAME = "jms";
    private static final String TOPIC_CONNECTION_FACTORY_NAME =
        "topic_connection_factory_name";

    static
    {
        loadParameters();
    }

    public MessageSystemObject()
        throws DortanorException
    {
        createConnection();
    }
    
    public static TopicConnection createNewTopicConnection()
        throws JMSException
    {
        if (topicConnectionFactory == null) {
            loadParameters();
        }
        
        // If loading failed again, the factory is still null here and this throws
        // NullPointerException, which createConnection turns into a DortanorException.
        return topicConnectionFactory.createTopicConnection();
    }
    
    public static Topic getSubsystemTopic(int subsystem)
    {
        if(topics == null)
        {
            loadParameters();
        }
                
        return (Topic)topics.get(Integer.toString(subsystem));
    }
    
    protected final void createConnection()
        throws DortanorException
    {
        try {
            topicConnection = createNewTopicConnection();
        } catch (Exception ex) {
            if(cat.isDebugEnabled())
                cat.debug("MessageSystemObject() failed", ex);
            throw new DortanorException("MessageSystemObject() failed" + ex);
        }
    }

    protected boolean reconnect()
        throws DortanorException
    {
        try {
            // Restarts delivery and has the session redeliver from the oldest unacknowledged
            // message; true means the old connection and session are usable as they are.
            topicConnection.start();
            topicSession.recover();
            return true;
        }
        catch (Exception ex) {
            if(cat.isDebugEnabled())
                cat.debug("try to create new connection");
            // Returns false after opening a new connection, so the caller must rebuild its session
            // and other objects on it; if createConnection fails, it throws instead.
            loadParameters();
            createConnection();
            return false;
        }
    }

    //Load the parameters from the property file.
    private static void loadParameters()
    {
        try {
            ResourceBundle bundle = ResourceBundle.getBundle(
                PROPERTY_FILE_NAME);

            String topicConnectionFactoryJndiName = bundle.getString(
                TOPIC_CONNECTION_FACTORY_NAME);
            Context context = Portable.getContext();
            topicConnectionFactory = (TopicConnectionFactory) context.lookup(
                (String) topicConnectionFactoryJndiName);

            Topic _topic;
            String key;
            String topicJndiName;

            // Only entries whose value ends with "Topic" are taken as topics, e.g. key "3" with
            // value "ordersTopic" is looked up and stored under "3". A later reload replaces
            // entries that have the same key.
            for (Enumeration e = bundle.getKeys(); e.hasMoreElements(); ) {
                key = (String) e.nextElement();
                topicJndiName = bundle.getString(key);
                if (topicJndiName.endsWith("Topic")) {
                    _topic = (Topic) context.lookup(
                        (String) topicJndiName);
                    topics.put(key, _topic);
                }
            }
        }
        catch (Exception ex) {
            // Any failure is only logged, leaving the factory and the topic table as far as
            // loading got.
            cat.fatal("Failed to load topics", ex);
        }
    }
}
