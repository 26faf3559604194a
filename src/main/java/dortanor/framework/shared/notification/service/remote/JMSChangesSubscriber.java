/*
 * Receives change notifications from a JMS topic for one subscriber ID and passes them to a
 * ChangesHandler. The base adapter supplies the session, topic, subscriber ID and logging, and
 * calls the concrete hooks here. concreteStart creates a topic subscriber and attaches a
 * JMSChangesListener. That listener unwraps each object message and forwards the changes only when
 * the message's subscriber ID matches its own. concreteStopAndCleanJMSResources closes the
 * subscriber and drops the reference, so stopping twice does no harm.
 */
package dortanor.framework.shared.notification.service.remote;

import dortanor.framework.client.notification.JMSEnvironment;
import dortanor.framework.shared.notification.service.ChangesHandler;

import com.mercury.infra.utils.logger.Log;
import com.mercury.infra.utils.logger.LogFactory;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;
import javax.jms.TopicSubscriber;

/**
 * concrete JMS implementation of the changes receiver. it represents one of subscribers
 * of the published topic messages via JMS.
 */
class JMSChangesSubscriber extends AbstractJMSAdapter implements ChangesReceiver {
    
    /**
     * Shared by all instances and created on first use by getConcreteLogger, not when the class is
     * loaded.
     */
    private static Log _logger;

    /**
     * defines subscriber to JMS messages topic.
     */    
    private TopicSubscriber _jmsReceiver;
    
    /**
     * defines the object which interested in changes notifications. 
     */
    private ChangesHandler _changesHandler;

    /**
     * Caches the Class object that loadClass resolves for this class. It is filled the first time
     * the outer logger is created.
     */
    static Class jmsChangesSubscriberClass;

    /**
     * Caches the listener's Class object. It is filled when JMSChangesListener is initialized.
     */
    static Class jmsChangesListenerClass;
    
    /**
     * The base adapter receives the environment and the ID. A null handler fails here, before any
     * JMS resource is created.
     */
    JMSChangesSubscriber(ChangesHandler changesHandler, JMSEnvironment environment, String subscriberID) {
        super(environment, subscriberID);
        setChangesReceiver(changesHandler);
    }

    /**
     * @return
     * @see dortanor.framework.shared.notification.service.remote.AbstractJMSAdapter#getConcreteDescription()
     */
    protected String getConcreteDescription() {
        return "JMS changes receiver";
    }

    /**
     * @see dortanor.framework.shared.notification.service.remote.AbstractJMSAdapter#concreteStopAndCleanJMSResources()
     */
    protected void concreteStopAndCleanJMSResources() {
        // A null subscriber means start never ran or stop already ran, so this returns without
        // error.
        final TopicSubscriber jmsReceiver = getJmsReceiver();
        if (jmsReceiver == null) {
            return;
        }
        
        try {
            jmsReceiver.close();            
        }
        catch (JMSException jmsex) {
            // A close failure is logged, not thrown, so shutdown of the adapter continues.
            getConcreteLogger().error("problem occured during JMS receiver closure for subscriber [" + getSubscriberID() + "], details: " + jmsex);            
        }
        finally {
            // The reference is cleared even if close failed, so a later stop does nothing and a
            // later start creates a new subscriber.
            setJmsReceiver(null);
        }       
    }

    /**
     * @throws JMSException
     * @see dortanor.framework.shared.notification.service.remote.AbstractJMSAdapter#concreteStart()
     */
    protected void concreteStart() throws JMSException {
        // Uses the session and topic held by the base adapter. Each start creates a new
        // subscriber.
        final TopicSubscriber jmsReceiver = getSession().createSubscriber(getTopic());
        setJmsReceiver(jmsReceiver);
        // The listener takes the handler and the ID as they are at start time. Calling
        // setChangesReceiver afterwards does not change a listener that is already attached.
        getJmsReceiver().setMessageListener(new JMSChangesListener(getChangesReceiver(), getSubscriberID()));
    }

    /**
     * @return the changesHandler
     */
    private ChangesHandler getChangesReceiver() {
        return _changesHandler;
    }

    /**
     * @param changesHandler the changesHandler to set
     */
    public void setChangesReceiver(ChangesHandler changesHandler) {
        // Null is rejected so the listener never has to check for it when forwarding changes.
        if (changesHandler == null) {
            throw new IllegalArgumentException("changes receiver is null !!!");
        }
        _changesHandler = changesHandler;
    }

    /**
     * @return the jmsReceiver
     */
    protected TopicSubscriber getJmsReceiver() {
        return _jmsReceiver;
    }

    /**
     * @param jmsReceiver the jmsReceiver to set
     */
    protected void setJmsReceiver(TopicSubscriber jmsReceiver) {
        _jmsReceiver = jmsReceiver;
    }
    
    /**
     * @see dortanor.framework.shared.notification.service.remote.AbstractJMSAdapter#getConcreteLogger()
     */
    protected Log getConcreteLogger() {
        // The first call builds the logger from this class's Class object, resolved by name and
        // cached in jmsChangesSubscriberClass.
        if (_logger == null) {
            _logger = LogFactory.getEasyLog(jmsChangesSubscriberClass == null ? (jmsChangesSubscriberClass = loadClass("dortanor.framework.shared.notification.service.remote.JMSChangesSubscriber")) : jmsChangesSubscriberClass);            
        }
        return _logger;
    }

    /**
	 * defines message listener listens on messages which receives.
	 */
	private static class JMSChangesListener implements MessageListener {
		
		/**
		 * Built during class initialization, using the same name-based Class lookup as the outer
		 * class.
		 */
		private static Log _logger = LogFactory.getEasyLog(jmsChangesListenerClass == null ? (jmsChangesListenerClass = loadClass("dortanor.framework.shared.notification.service.remote.JMSChangesSubscriber$JMSChangesListener")) : jmsChangesListenerClass);
		
		/**
		 * defines object which interested in being notified about received changes. 
		 */
		ChangesHandler _changesHandler;
		
		/**
		 * defines JMS message external subscriber ID which is used in order to validate received message.
		 */
		String _subscriberID;

		JMSChangesListener(ChangesHandler changesReceiver, String subscriberID) {
			setChangesReceiver(changesReceiver);
			setSubscriberID(subscriberID);
		}

		/**
		 * @param msg
		 * @see javax.jms.MessageListener#onMessage(javax.jms.Message)
		 */
		public void onMessage(Message msg) {
            try {
    			// A message that is not an ObjectMessage, or whose payload is not a
    			// JMSChangesMessage, throws ClassCastException here. The RuntimeException handler
    			// below catches it.
    			final JMSChangesMessage changesMessage = (JMSChangesMessage) ((ObjectMessage) msg).getObject();
    			
    			// Every subscriber on the topic sees every message. For example, a listener for ID
    			// "A" that receives a message addressed to "B" logs it at debug level and returns
    			// without notifying the handler.
    			if (!getSubscriberID().equals(changesMessage.getSubscriberID())) {
    				if (_logger.isDebugEnabled()) {
    				    _logger.debug("unhandle: changes were received for subscriber ID: " + changesMessage.getListenerID() 
    				            + " while waiting for subscriber ID: " + _subscriberID);
    				}
    				return;
    			}			
    			
    			if (_logger.isDebugEnabled()) {
                    _logger.debug(changesMessage.getCmdbChanges().size() + " changes were received for subscriber ID: " + changesMessage.getSubscriberID());
                }
    			
    			// Passes the change collection together with the listener ID carried in the
    			// message.
    			getChangesReceiver().onChanges(changesMessage.getCmdbChanges(), changesMessage.getListenerID());			
            }
            catch (JMSException jmsex) {
                _logger.error("error occured during receive of JMS message, details: " + jmsex, jmsex);
            }
            catch (RuntimeException rex) {
                _logger.error("unknown runtime exception occured during receive of JMS message, details: " + rex, rex);
            }
		}
		
        /**
         * @return the subscriberID
         */
        private String getSubscriberID() {
            return _subscriberID;
        }

        /**
         * @param subscriberID the subscriberID to set
         */
        private void setSubscriberID(String subscriberID) {
            // An empty ID is rejected as well as null, because the ID is compared against every
            // incoming message.
            if (subscriberID == null || subscriberID.length() == 0) {
                throw new IllegalArgumentException("subscriber ID is null !!!");
            }
            _subscriberID = subscriberID;
        }

		private ChangesHandler getChangesReceiver() {
			return _changesHandler;
		}

		private void setChangesReceiver(ChangesHandler changesReceiver) {
			_changesHandler = changesReceiver;
		}
	}
    
    /**
     * inner use only.
     */
    static Class loadClass(String className) {
        // Turns a checked ClassNotFoundException into an unchecked NoClassDefFoundError, so it can
        // be used inside static field initializers.
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException cnfEx) {
            throw new NoClassDefFoundError(cnfEx.getMessage());
        }
    }
}
