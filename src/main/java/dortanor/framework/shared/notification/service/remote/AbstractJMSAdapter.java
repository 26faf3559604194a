/*
 * Manages the life of one JMS topic connection for a single subscriber, leaving publish or
 * subscribe details to subclasses through four abstract hooks. The constructor validates the
 * subscriber ID, keeps the environment and builds a retry executor from its retry settings.
 * startUp runs JMSStartCommand through that executor: initConnectionAndSession looks up the
 * factory and topic, then opens the connection and session, and concreteStart adds the subclass
 * resources. Teardown runs in the reverse order: subclass resources first, then connection stop,
 * session close and connection close. A JMS exception listener on each connection tears everything
 * down and runs the same retried start again.
 */
package dortanor.framework.shared.notification.service.remote;

import dortanor.framework.client.notification.JMSEnvironment;
import dortanor.framework.server.base.Lifecycle;
import dortanor.framework.shared.base.log.MamLogFactory;
import dortanor.framework.shared.notification.exception.NotificationRuntimeException;
import dortanor.framework.shared.util.retry.Retriable;
import dortanor.framework.shared.util.retry.RetriableExecutor;
import dortanor.framework.shared.util.retry.exception.RetryFailException;
import dortanor.framework.shared.util.retry.exception.RetryFailUnexpectedCheckedException;
import dortanor.framework.shared.util.retry.impl.RetriableExecutorFactory;

import com.mercury.infra.utils.logger.Log;

import java.io.Serializable;
import java.util.Hashtable;

import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicSession;
import javax.naming.InitialContext;
import javax.naming.NamingException;

abstract class AbstractJMSAdapter implements Lifecycle, Serializable {
    /**
     * Obtained through JNDI on every start, so a restart picks up whatever the lookup returns at
     * that time.
     */
    private TopicConnectionFactory _connectionFactory = null;
    /**
     * Non-null only between a successful createTopicConnection and the next teardown, which resets
     * it to null.
     */
    private TopicConnection _conn = null;
    /**
     * Shared with subclasses through getSession; it is reset to null when closed, just like the
     * connection.
     */
    private TopicSession _session = null;
    private String _subscriberID;
    private Topic _topic = null;
    private Hashtable _env = null;
    private RetriableExecutor _defaultRetriableExecutor;
    /**
     * One command instance is created in the constructor and reused for startUp and for every
     * reconnect from the exception listener.
     */
    private Retriable _jmsStartCommand;
    
    protected static final String CMDB_SUBSCRIBER_ID = "CMDB_SUBSCRIBER_ID";

    /**
     * @param jmsEnvironment must contain the following:
     *             Key: notification.retry.number                         Type: Integer
     *             Key: notification.retry.interval.msec                   Type: Long
     *             Key: notification.jms.connection.factory                Type: String
     *             Key: notification.topic.jndi.name                       Type: String
     *             The environment is also used to create the JNDI initial context.
     *
     */
    AbstractJMSAdapter(JMSEnvironment jmsEnvironment, String subscriberID) {
        // The subscriber ID is checked first, so a null or empty ID fails before the environment
        // is read.
        setSubscriberID(subscriberID);
        setEnv(jmsEnvironment);
        // Throws IllegalArgumentException when either retry key is absent, and ClassCastException
        // when a value has a different type than the one cast to.
        createRetriableExecutor(jmsEnvironment);
        setJmsStartCommand(new JMSStartCommand());
    }

    protected abstract Log getConcreteLogger();

    protected abstract void concreteStopAndCleanJMSResources();
    
    protected abstract void concreteStart() throws JMSException;

    protected abstract String getConcreteDescription();

    /**
     * @param jmsEnvironment must contain the following:
     *             Key: notification.retry.number                         Type: Integer
     *             Key: notification.retry.interval.msec                   Type: Long
     */
    private void createRetriableExecutor(JMSEnvironment jmsEnvironment) {
        Integer retriesNum = (Integer)jmsEnvironment.get("notification.retry.number");
        Long intervalBetweenRetries = (Long)jmsEnvironment.get("notification.retry.interval.msec");
        if(retriesNum == null || intervalBetweenRetries == null) {
            throw new IllegalArgumentException("number of retries or intreval between retries is null !!!");
        }
        setDefaultRetriableExecutor(RetriableExecutorFactory.create(retriesNum, intervalBetweenRetries));
    }
    
    /**
     * A start failure is logged as fatal to both logs and not rethrown, so the caller returns
     * normally whether or not JMS came up.
     */
    public void startUp() {
        try {
            start();
            String logMessage = new StringBuffer().append(getConcreteDescription()).append(" is started up properly for subsciber [")
                .append(getSubscriberID()).append("] !!!").toString();
            MamLogFactory.getMamInfoLog().info(logMessage);
            getConcreteLogger().info(logMessage);
        } catch(NotificationRuntimeException e) {
            String errorMsg = new StringBuffer().append(" failed to start up ").append(getConcreteDescription()).append(" for subsciber [")
                .append(getSubscriberID()).append("] due to error").toString();
            MamLogFactory.getMamInfoLog().fatal(errorMsg, e);
            getConcreteLogger().fatal(errorMsg, e);
        }
    }
    
    /**
     * Teardown never throws on JMS close errors, so the shutdown message is always logged.
     */
    public void shutdown() {
        stopAndCleanJMSResources();
        String logMessage = new StringBuffer().append(getConcreteDescription()).append(" for subscriber [")
            .append(getSubscriberID()).append("] is shut down !!!").toString();
        MamLogFactory.getMamInfoLog().info(logMessage);
        getConcreteLogger().info(logMessage);
    }

    /**
     * The two retry failure types are wrapped in NotificationRuntimeException with different
     * messages, which callers catch to log instead of propagating.
     */
    private void start() {
        try {
            getDefaultRetriableExecutor().execute(getJmsStartCommand());
        } catch(RetryFailException e) {
            throw new NotificationRuntimeException(new StringBuffer().append("failed to start after reties ").append(getConcreteDescription()).append(" due to error").toString(), e);
        } catch (RetryFailUnexpectedCheckedException e) {
            throw new NotificationRuntimeException(new StringBuffer().append("failed to start ").append(getConcreteDescription()).append(" due to unexpected error").toString(), e);
        } 
    }
    
    /**
     * An existing connection from an earlier attempt is torn down first, so a retried or
     * reconnecting start does not stack a second connection on the first.
     */
    protected void initConnectionAndSession() throws NamingException, JMSException {
        if(getConn() != null) {
            stopAndCleanJMSResources();
        }
        // This lookup sits outside the try, so a NamingException skips the cleanup below; no
        // connection exists at that point anyway.
        lookUpForConnFactoryAndTopic();
        try {
            createTopicConnection();
            createSession();
            startConnection();
        } catch(JMSException t) {
            stopConnectionAndSession();
            throw t;
        } 
    }

    /**
     * Subclass resources such as the publisher are closed before the session and connection that
     * created them.
     */
    protected void stopAndCleanJMSResources() {
        concreteStopAndCleanJMSResources();
        stopConnectionAndSession();
    }

    /**
     * Each step catches its own JMS errors, so a failed stop still lets the session and connection
     * be closed.
     */
    private void stopConnectionAndSession() {
        stopConnection();
        closeAndCleanSession();
        closeAndCleanConnection();
    }

    private void startConnection() throws JMSException {
        getConn().start();
    }

    private void createSession() throws JMSException {
        // The session is non-transacted and uses auto-acknowledge, so there is no commit step.
        setSession(getConn().createTopicSession(false, Session.AUTO_ACKNOWLEDGE));
    }

    private void createTopicConnection() throws JMSException {
        setConn(getConnectionFactory().createTopicConnection());
        // The listener is attached per connection, so every newly created connection can trigger a
        // reconnect.
        getConn().setExceptionListener(new JMSExceptionListener());
    }

    private void lookUpForConnFactoryAndTopic() throws NamingException {
        // The same Hashtable serves as the JNDI context environment and as the source of both
        // lookup names.
        InitialContext iniCtx = new InitialContext(getEnv());
        TopicConnectionFactory tcf = (TopicConnectionFactory)iniCtx.lookup((String)getEnv().get("notification.jms.connection.factory"));
        setConnectionFactory(tcf);
        setTopic((Topic)iniCtx.lookup((String)getEnv().get("notification.topic.jndi.name")));
    }

    private void closeAndCleanConnection() {
        try {
            TopicConnection conn = getConn();
            if(conn != null) {
                conn.close();
            }
        } catch (JMSException e) {
            getConcreteLogger().error(new StringBuffer().append("problem occured during JMS connection close for subscriber [").append(getSubscriberID()).append("], details: ").append(e).toString());
        } finally {
            // Cleared even when close fails, so getConn() returns null afterwards and the next
            // initConnectionAndSession skips its teardown.
            setConn(null);
        }
    }

    private void closeAndCleanSession() {
        try {
            TopicSession topicSession = getSession();
            if(topicSession != null) {
                topicSession.close();
            }
        } catch (JMSException t) {
            // failures on session close are ignored
        } finally {
            setSession(null);
        }
    }


    /**
     * Unlike the close methods, this leaves the field set, because closeAndCleanConnection runs
     * next and clears it.
     */
    private void stopConnection() {
        TopicConnection conn = getConn();
        try {
            if(conn != null) {
                conn.stop();
            }
        } catch (JMSException e) {
            getConcreteLogger().error(new StringBuffer().append("problem occured during JMS connection stop for subscriber [").append(getSubscriberID()).append("], details: ").append(e).toString());
        }
    }
    
    protected String getSubscriberID() {
        return _subscriberID;
    }

    private void setSubscriberID(String subscriberID) {
        if(subscriberID == null || subscriberID.length() == 0) {
            throw new NotificationRuntimeException("subsciber ID is null or empty !!!");
        }
        _subscriberID = subscriberID;
    }
    
    protected TopicConnection getConn() {
        return _conn;
    }

    private void setConn(TopicConnection conn) {
        this._conn = conn;
    }

    protected TopicSession getSession() {
        return _session;
    }

    private void setSession(TopicSession session) {
        this._session = session;
    }

    protected Topic getTopic() {
        return _topic;
    }

    private void setTopic(Topic topic) {
        this._topic = topic;
    }

    protected Hashtable getEnv() {
        return _env;
    }

    private void setEnv(Hashtable env) {
        this._env = env;
    }

    protected RetriableExecutor getDefaultRetriableExecutor() {
        return _defaultRetriableExecutor;
    }

    private void setDefaultRetriableExecutor(RetriableExecutor defaultRetriableExecutor) {
        this._defaultRetriableExecutor = defaultRetriableExecutor;
    }

    private TopicConnectionFactory getConnectionFactory() {
        return _connectionFactory;
    }

    private void setConnectionFactory(TopicConnectionFactory connectionFactory) {
        this._connectionFactory = connectionFactory;
    }

    private Retriable getJmsStartCommand() {
        return _jmsStartCommand;
    }

    private void setJmsStartCommand(Retriable jmsStartCommand) {
        this._jmsStartCommand = jmsStartCommand;
    }
    
    /**
     * Runs on a failure of the connection: it tears down all resources, retries the full start and
     * logs a final failure as fatal, because an exception cannot be returned from this callback.
     */
    private class JMSExceptionListener implements ExceptionListener {
        public void onException(JMSException e) {
            getConcreteLogger().error(new StringBuffer().append("received exception from JMS exception listener for subscriber [").append(getSubscriberID()).append("] , trying to reconnect, details: ").toString(), e);
            stopAndCleanJMSResources();
            try {
                start();
            } catch(NotificationRuntimeException ne) {
                getConcreteLogger().fatal(new StringBuffer().append("failed to start ").append(getConcreteDescription()).append(" for subscriber [").append(getSubscriberID()).append("] due to error ").toString(), ne);
            } 
        }
    }
    
        
    private class JMSStartCommand implements Retriable {

        /**
         * The order is required: concreteStart uses the session and topic that
         * initConnectionAndSession sets up.
         */
        public void performAction() throws Throwable {
            initConnectionAndSession();
            concreteStart();
        }

        public Class[] getListOfExceptions() {
            // Reports naming and JMS failures as the exceptions of this action to the retry
            // executor.
            return new Class[] {NamingException.class, JMSException.class};
        }

        public String getActionDescription() {
            return new StringBuffer().append(" starting ").append(getConcreteDescription()).append(" for subscriber [").append(getSubscriberID()).append("]").toString();
        }

        public Log getLogger() {
            return getConcreteLogger();
        }        
    }
}
