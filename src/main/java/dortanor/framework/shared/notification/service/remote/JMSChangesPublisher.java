/*
 * Sends change sets to a JMS topic for a single subscriber. The inherited start opens the
 * connection and session, and concreteStart then creates a non-persistent TopicPublisher. Each
 * onChanges call wraps the changes, listener ID and subscriber ID in a JMSChangesMessageImpl and
 * publishes it as an ObjectMessage through the retry executor. A publish that still fails after
 * retrying is logged as fatal and the changes are dropped.
 */
package dortanor.framework.shared.notification.service.remote;

import dortanor.framework.client.notification.JMSEnvironment;
import dortanor.framework.shared.base.MamConstants;
import dortanor.framework.shared.change.CmdbChanges;
import dortanor.framework.shared.change.id.ChangeListenerID;
import dortanor.framework.shared.notification.service.ChangesHandler;
import dortanor.framework.shared.util.retry.Retriable;
import dortanor.framework.shared.util.retry.exception.RetryFailException;
import dortanor.framework.shared.util.retry.exception.RetryFailUnexpectedCheckedException;

import com.mercury.infra.utils.logger.Log;
import com.mercury.infra.utils.logger.LogFactory;

import javax.jms.DeliveryMode;
import javax.jms.JMSException;
import javax.jms.ObjectMessage;
import javax.jms.TopicPublisher;

class JMSChangesPublisher extends AbstractJMSAdapter implements ChangesHandler {
    /**
     * Static and lazily created on first use, so all publisher instances share one logger.
     */
    private static Log _logger;
    private TopicPublisher _sender;
    
    JMSChangesPublisher(JMSEnvironment jmsEnvironment, String subscriberID) {
        super(jmsEnvironment, subscriberID);
    }
    
    protected String getConcreteDescription() {
        return "JMS changes publisher ";
    }

    public void onChanges(CmdbChanges changes, MamConstants.Subsystem subsystem) {
        // Only the listener-ID variant can publish, because each message needs a listener ID.
        throw new UnsupportedOperationException();
    }
    
    /**
     * No exception escapes: both retry failures are logged as fatal, so the caller cannot tell
     * that publishing failed.
     */
    public void onChanges(CmdbChanges changes, ChangeListenerID listenerID) {
        try {
            publishChanges(changes, listenerID);
        } catch (RetryFailException e) {
            getConcreteLogger().fatal(new StringBuffer().append("cannot publish ").append(changes.size()).append(" changes to subscriber [").append(listenerID).append("] after several retries, details: ").toString(), e);
        } catch (RetryFailUnexpectedCheckedException e) {
            getConcreteLogger().fatal(new StringBuffer().append("cannot publish ").append(changes.size()).append(" changes to subscriber [").append(listenerID).append("] due to unexpected error, details: ").toString(), e);
        }
    }
    
    private void publishChanges(CmdbChanges changes, ChangeListenerID listenerID) throws RetryFailException,
                                                                                         RetryFailUnexpectedCheckedException {
        PublishChangesCommand publishChangesCommand = new PublishChangesCommand(changes, listenerID);
        // Uses the executor built from the retry settings in the environment, the same one used
        // for start-up.
        getDefaultRetriableExecutor().execute(publishChangesCommand);
    }

    /**
     * Called by JMSStartCommand after initConnectionAndSession, so the session and topic are
     * already set.
     */
    protected void concreteStart() throws JMSException {
        setSender(getSession().createPublisher(getTopic()));
        // Non-persistent delivery means a message may be lost if the provider fails, in exchange
        // for not being stored.
        getSender().setDeliveryMode(DeliveryMode.NON_PERSISTENT);
    }

    /**
     * The closed publisher stays in _sender until the next concreteStart replaces it.
     */
    protected void concreteStopAndCleanJMSResources() {
        TopicPublisher sender = getSender();
        if(sender != null) {
            try {
                sender.close();
            } catch (JMSException e) {
                getConcreteLogger().error(new StringBuffer().append("problem occured in close of TopicPublisher for subscriber id [").append(getSubscriberID()).append("] , details: ").append(e).toString());
            }
        }
    }

    private TopicPublisher getSender() {
        return _sender;
    }
    
    private void setSender(TopicPublisher sender) {
        this._sender = sender;
    }
    
    protected Log getConcreteLogger() {
        if(_logger == null) {
            _logger = LogFactory.getEasyLog(JMSChangesPublisher.class);
        }
        return _logger;
    }
    
    /**
     * One command is built per onChanges call and holds only that call's changes and listener ID.
     */
    private class PublishChangesCommand implements Retriable {
        private CmdbChanges _changes;
        private ChangeListenerID _listenerID;

        public PublishChangesCommand(CmdbChanges changes, ChangeListenerID listenerID) {
            setChanges(changes);
            setListenerID(listenerID);
        }

        public void performAction() throws Throwable {
            // The session and publisher are read again on each attempt, so a retry after a
            // reconnect uses the new ones.
            ObjectMessage message = getSession().createObjectMessage(new JMSChangesMessageImpl(getChanges(), getListenerID(), getSubscriberID()));
            getSender().publish(message);
            if(getLogger().isDebugEnabled()) {
                getLogger().debug(new StringBuffer().append(getChanges().size()).append(" changes were sent for subscriber ID: ").append(getSubscriberID()).toString());
            }
        }

        public Class[] getListOfExceptions() {
            // Only JMSException is listed here, unlike the start command, which also lists
            // NamingException.
            return new Class[] {JMSException.class};
        }

        public String getActionDescription() {
            return new StringBuffer().append("publishing ").append(getChanges().size()).append(" changes for subscriber ID: ").append(getSubscriberID()).toString();
        }

        public Log getLogger() {
            return getConcreteLogger();
        }

        private CmdbChanges getChanges() {
            return _changes;
        }

        private void setChanges(CmdbChanges changes) {
            this._changes = changes;
        }

        public ChangeListenerID getListenerID() {
            return _listenerID;
        }

        public void setListenerID(ChangeListenerID listenerID) {
            this._listenerID = listenerID;
        }
    }
}
