/*
 * Pulls messages from a subsystem's queue on request rather than by callback. initJMSObjects
 * builds the session and the receiver with the stored selector, starts the connection and marks
 * the object ready; every receive method checks that flag first. receive, receive(timeout) and
 * receiveNoWait wrap an ObjectMessage in an EventObjectMessage, while receiveNoWaitTextMessage
 * returns the raw body of a BytesMessage. Each of them returns null when no message is obtained.
 */
package dortanor.common.events.eventmanager;

import dortanor.common.system.defines.DortanorSubsystem;
import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.EventMessage;

import java.io.ByteArrayOutputStream;

import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.Session;

import org.apache.log4j.Category;

public final class QueueMessageReceiverOnDemand
    extends QueueMessageReceiver
{
    private static final Category cat = Category.getInstance(
        dortanor.common.events.eventmanager.QueueMessageReceiverOnDemand.class.
        getName());

    public QueueMessageReceiverOnDemand()
        throws DortanorException
    {
    }

    public void initJMSObjects(int subsystem, String selector, String clientId)
        throws DortanorException
    {
        try {
            super.initJMSObjects(subsystem, selector, clientId);

            // Must precede the session and receiver, because JMS accepts a client ID only before a
            // connection is otherwise used.
            queueConnection.setClientID(clientId);

            //Create session, no transaction and automatic acknowledge
            queueSession = queueConnection.createQueueSession(false,
                Session.AUTO_ACKNOWLEDGE);
            // Same key scheme as the listener: subsystem 5 reads queue key "105".
            queue = (Queue) queues.get(Integer.toString(
                    subsystem + 100));
            queueReceiver = queueSession.createReceiver(queue, selector);

            //Start the queueConnection
            queueConnection.start();
            // Set only once the connection has started, so a failure anywhere above does not mark
            // the receiver ready.
            isInit = true;
			if(cat.isDebugEnabled()) {
				cat.debug("===>: The subsystem: " +
						DortanorSubsystem.toSubsystemName(subsystem) +
						" is being listened with the selector: " + selector + ", with clientId: " + clientId);
			}
        }
        catch (Exception ex) {
            // Releases the partly built receiver, session and connection before rethrowing.
            close();
			if (cat.isDebugEnabled()) {
				cat.debug("QueueMessageReceiverOnDemand.initJMSObjects() failed for subsystem: " + DortanorSubsystem.toSubsystemName(subsystem) + ", selector: " + selector + ", clientId: " + clientId, ex);
			}
            throw new DortanorException("QueueMessageReceiverOnDemand.initJMSObjects() failed for subsystem: " +
                                       DortanorSubsystem.toSubsystemName(subsystem) +
                                       ", selector: " + selector + ", clientId: " + clientId + ex);
        }
    }

    public EventMessage receive()
        throws DortanorException
    {
        if (isInit == false) {
            if(cat.isDebugEnabled())
                cat.debug("Must call the initJMSObjects() method first");
            throw new DortanorException(
                "Must call the initJMSObjects() method first");
        }

        try {
            // Blocks until a message arrives; in JMS it returns null only if the receiver is
            // closed meanwhile. A message that is not an ObjectMessage raises ClassCastException,
            // which is not a JMSException and so leaves this method unwrapped.
            ObjectMessage objectMessage = (javax.jms.ObjectMessage)
                                          queueReceiver.receive();
            if (objectMessage == null) {
                return null;
            }
            // EventObjectMessage adapts the JMS message so callers receive an EventMessage.
            EventMessage eventMessage = new EventObjectMessage(objectMessage);
            
            if(cat.isInfoEnabled())
            cat.info(DortanorSubsystem.toSubsystemName(subsystem) + " received: " + eventMessage);
            return eventMessage;
        }catch (javax.jms.JMSException eai) {
            if(cat.isDebugEnabled())
                cat.debug("QueueMessageReceiverOnDemand.receive() failed",eai);
            throw new DortanorException("QueueMessageReceiverOnDemand.receive() failed" + eai);
        }
    }
    
    public EventMessage receive(long timeout)
    throws DortanorException
    {
	    if (isInit == false)
	    {
            if(cat.isDebugEnabled())
            cat.debug("Must call the initJMSObjects() method first");
	        throw new DortanorException("Must call the initJMSObjects() method first");
	    }
	    
	    try
	    {
	        // The timeout is in milliseconds, so 500 waits half a second; null means it expired
	        // with nothing queued. JMS treats 0 as waiting without limit.
	        ObjectMessage objectMessage = (javax.jms.ObjectMessage)queueReceiver.receive(timeout);
	        if (objectMessage == null) {
	            return null;
	        }
	        EventMessage eventMessage = new EventObjectMessage(objectMessage);
	        
	        if(cat.isInfoEnabled())
	            cat.info(DortanorSubsystem.toSubsystemName(subsystem) + " received: " + eventMessage);
	        return eventMessage;
	    }catch (javax.jms.JMSException eai)
	    {
	        if(cat.isDebugEnabled())
	            cat.debug("QueueMessageReceiverOnDemand.receive(timeout) failed",eai);
	        throw new DortanorException("QueueMessageReceiverOnDemand.receive(timeout) failed" + eai);
	    }
	}

    public EventMessage receiveNoWait()
        throws DortanorException
    {
        if (isInit == false) {
            if(cat.isDebugEnabled())
                cat.debug("Must call the initJMSObjects() method first");
            throw new DortanorException(
                "Must call the initJMSObjects() method first");
        }
        try {
            // Returns at once; null means the queue held no matching message at that moment.
            ObjectMessage objectMessage = (javax.jms.ObjectMessage)
                                          queueReceiver.receiveNoWait();
            if (objectMessage == null) {
                return null;
            }
            EventMessage eventMessage = new EventObjectMessage(objectMessage);
            
            if(cat.isInfoEnabled())
            cat.info(DortanorSubsystem.toSubsystemName(subsystem) + " received: " + eventMessage);
            return eventMessage;
        }catch (javax.jms.JMSException eai) {
            if(cat.isDebugEnabled())
                cat.debug("QueueMessageReceiverOnDemand.receiveNoWait() failed",eai);
            throw new DortanorException("QueueMessageReceiverOnDemand.receiveNoWait() failed" + eai);
        }
    }
    
    public byte[] receiveNoWaitTextMessage() throws DortanorException
    {
		if (isInit == false)
		{
            if(cat.isDebugEnabled())
            cat.debug("Must call the initJMSObjects() method first");
			throw new DortanorException("Must call the initJMSObjects() method first");
		}
		
		try
		{
		    
			// Expects a BytesMessage; any other message type raises ClassCastException here.
			BytesMessage bytesMessage = (javax.jms.BytesMessage)queueReceiver.receiveNoWait();
			
			if (bytesMessage == null) {
				return null;
			}
			
			// The body is copied in chunks of up to 1024 bytes until readBytes reports the end
			// with -1: a 2500-byte body reads 1024, 1024 and 452, then -1, giving a 2500-byte
			// array.
			byte[] bufferData = new byte[1024];
			
			int alreadyRead = bytesMessage.readBytes(bufferData);
			
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			
			while(alreadyRead != -1)
			{
			    baos.write(bufferData,0, alreadyRead);
			    alreadyRead = bytesMessage.readBytes(bufferData);
			}
			
			// An empty body gives an empty array rather than null, because readBytes returns -1 at
			// once; null is kept for the case of no message at all.
			return baos.toByteArray();
			
		}catch (javax.jms.JMSException eai)
		{
            if(cat.isDebugEnabled())
                cat.debug("MessageReceiverOnDemand.receiveNoWait() failed", eai);
			throw new DortanorException("MessageReceiverOnDemand.receiveNoWait() failed" + eai);
		}
	}
}
