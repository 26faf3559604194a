/*
 * Builds a queue session whose receiver pushes each message straight to the given
 * DortanorListener, and registers itself for connection exceptions. initJMSObjects wires the
 * client ID, exception listener, session, receiver and message listener before starting the
 * connection. On a provider exception, onException loops: it waits, then calls reconnect.
 * reconnect either keeps the revived connection or reruns initJMSObjects with the stored
 * subsystem, selector and client ID.
 */
package dortanor.common.events.eventmanager;

import dortanor.common.system.defines.DortanorSubsystem;
import dortanor.common.system.exceptions.DortanorException;

import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.Queue;
import javax.jms.Session;

import org.apache.log4j.Category;

/**
 * Pushes queue messages to an DortanorListener and rebuilds the connection itself when the provider
 * reports an exception.
 */
public final class QueueMessageReceiverListener
    extends QueueMessageReceiver
    implements MessageListener, ExceptionListener
{

    private static final Category cat = Category.getInstance(
        dortanor.common.events.eventmanager.QueueMessageReceiverListener.class.
        getName());
    private DortanorListener dortanorListener = null;

    public QueueMessageReceiverListener(DortanorListener dortanorListener)
        throws DortanorException
    {
        this.dortanorListener = dortanorListener;
    }

    public void initJMSObjects(int subsystem, String selector, String clientId)
        throws DortanorException
    {
        try {
            super.initJMSObjects(subsystem, selector, clientId);

            // JMS accepts a client ID only before a fresh connection is otherwise used, so this
            // step comes first.
            queueConnection.setClientID(clientId);
            try {
                queueConnection.setExceptionListener(this);
            }catch (JMSException e) {
               throw new DortanorException(e +"");
            }
            //Create session, no transaction and automatic acknowledge
            queueSession = queueConnection.createQueueSession(false,
                Session.AUTO_ACKNOWLEDGE);
            
            // Queues are keyed by the subsystem plus 100 as a string, e.g. subsystem 5 uses key
            // "105".
            queue = (Queue) queues.get(Integer.toString(
                    subsystem + 100));
            
            queueReceiver = queueSession.createReceiver(queue, selector);
            // The listener is attached before the connection starts, so delivery begins only once
            // a handler exists.
            queueReceiver.setMessageListener(this);

            //Start the queueConnection
            queueConnection.start();
            
            if(cat.isInfoEnabled())
            cat.info(
                "===>: The subsystem: " + DortanorSubsystem.toSubsystemName(subsystem) +
                 " is being listened with the selector: " + selector +
                 ", with clientId: " + clientId);
        }
        catch (Exception ex) {
            if(cat.isDebugEnabled())
                cat.debug(
                    "QueueMessageReceiverListener.initJMSObjects() failed for subsystem: " +
                    DortanorSubsystem.toSubsystemName(subsystem) +
                    ", selector: " + selector, ex);
            
            // Releases whatever was built before the failure, including the connection.
            close();
            
            throw new DortanorException(
                "QueueMessageReceiverListener.initJMSObjects() failed for subsystem: " +
                DortanorSubsystem.toSubsystemName(subsystem) +
                ", selector: " + selector + ex);
        }
    }
    
    public void onMessage(Message message)
    {
        if(cat.isInfoEnabled()) cat.info(DortanorSubsystem.toSubsystemName(subsystem) + " received: " + message);
        // The raw JMS message is passed on without conversion.
        dortanorListener.onEventMessage(message);
    }
    
    
    public void onException(JMSException ex)
    {
        if(cat.isInfoEnabled()) cat.info(DortanorSubsystem.toSubsystemName(subsystem) + " received: " + ex);
        
        // Keep retrying until reconnected and the listener is registered again
        while(true)
        {
            // Any exception, including an interrupt during the sleep, is swallowed and the outer
            // loop starts over, so this method returns only after a successful reconnect and
            // re-registration.
            try
            {
                boolean ret = false;
                while(!ret)
                {
                    // Every attempt is preceded by a 10-second wait, so the first retry comes 10
                    // seconds after the exception.
                    Thread.sleep(10000);
                    ret = reconnect();
                }
                queueConnection.setExceptionListener(this);
                return;
            }catch (Exception e){}    
        }
    }
    
    protected boolean reconnect()
    {
        try
        {
            // True means the existing connection was revived, and the session and receiver built
            // on it stay in place.
            boolean ret = super.reconnect();
            if(ret == true)
            {
                return true;
            }
            
            try
            {
                // Otherwise everything is rebuilt from the stored values. A failure there has
                // already closed what it built; it is logged and false is returned, so onException
                // tries again.
                initJMSObjects(subsystem, selector, clientId);
                return true;
            }catch(Exception e)
            {
                if(cat.isInfoEnabled()) cat.info("Failed to initJMSObjects " + e);
            }
            
            return false;
           
        }
        catch(DortanorException eai)
        {
            return false;
        }
    }
}
