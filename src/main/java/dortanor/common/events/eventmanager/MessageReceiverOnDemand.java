package dortanor.common.events.eventmanager;

import dortanor.common.system.defines.DortanorSubsystem;
import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.EventMessage;

import java.io.ByteArrayOutputStream;

import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.ObjectMessage;
import javax.jms.Topic;

import org.apache.log4j.Category;

/**
 * Receives from one subsystem topic through a durable subscriber, so messages published while this
 * client is offline are kept for it under the same clientId.
 */
public final class MessageReceiverOnDemand extends MessageReceiver
{
	private static final Category cat = Category.getInstance(MessageReceiverOnDemand.class.getName());

	/**
	 * @exception DortanorException
	 */
	public MessageReceiverOnDemand() throws DortanorException
	{
		super();
	}

	/**
	 * @param subsystem						Integer,	see DortanorSubsystem.java
	 * @param selector						String,		e.g. selector = subsystem = '" + dortanorSubsystem.toString() + "'";
	 * @param clientId						String,		e.g. PollerReceive
	 *
	 * @exception DortanorException
	 */
	public void initJMSObjects(int subsystem, String selector, String clientId) throws DortanorException
	{
		try
		{
			super.initJMSObjects(subsystem, selector, clientId);

			//Connection
			topicConnection.setClientID(clientId);

			//Session
			topicSession =
				topicConnection.createTopicSession(
					false,
					javax.jms.Session.AUTO_ACKNOWLEDGE);

			//(3) The Topic
			topic = (Topic)topics.get(Integer.toString(subsystem));

			//(4) The Publisher/Subscriber for the connection
			topicSubscriber = topicSession.createDurableSubscriber(topic,
			                                                       clientId, selector, false);

			// Started only after the subscriber exists, so delivery begins with everything in
			// place.
			topicConnection.start();

			// Set last, so the receive methods accept calls only after every step above succeeded.
			isInit = true;
		     if (cat.isDebugEnabled())
                {
                    cat.debug("===>: The subsystem: "+
                        DortanorSubsystem.toSubsystemName(subsystem) + " is being listened with the selector: " +
                        selector + ", with clientId: " + clientId);
                }
		}
		catch (Exception e)
		{
			// Releases whatever was created before the failure; the cause is appended to the
			// message text, not chained.
			this.close(false);

		    if (cat.isDebugEnabled())
		    {
                cat.debug("MessageReceiverOnDemand.initJMSObjects() failed for subsystem: "+
                    DortanorSubsystem.toSubsystemName(subsystem) +
                    ", selector: " + selector +
                    ", clientId: " + clientId, e);
		    }

			throw new DortanorException("MessageReceiverOnDemand.initJMSObjects() failed for subsystem: "+
                        DortanorSubsystem.toSubsystemName(subsystem) +
                        ", selector: " + selector +
                        ", clientId: " + clientId +
                        e);
		}
	} //initJMSObjects

	/**
	* The method receive a client event message from a
	* Java Message Service Topic.
	* If the <code>receive()</code> is called after close() then null is returned.
	*
	* @return EventMessage must be cast according to DortanorSubsystem.java
    *
    * @exception DortanorException
	*/
	public EventMessage receive() throws DortanorException
	{
		if(!isInit)
		{
            if( cat.isDebugEnabled() ) {
                cat.debug("Must call the initJMSObjects() method first");
            }
            throw new DortanorException("Must call the initJMSObjects() method first");
		}
		try
		{
			ObjectMessage objectMessage = (ObjectMessage)topicSubscriber.receive();
			if(objectMessage == null)
				return null;

			EventMessage eventMessage = new EventObjectMessage(objectMessage);
			if( cat.isInfoEnabled() )
                cat.info(DortanorSubsystem.toSubsystemName(subsystem)+" received: "+eventMessage);
            return eventMessage;
		}
		catch (JMSException e) {
            if( cat.isDebugEnabled() )	
                cat.debug("MessageReceiverOnDemand.receive() failed",e);
            throw new DortanorException("MessageReceiverOnDemand.receive() failed" + e);
		}
	} //receive

	/**
	 * Get a client event message from a Java Message Service Topic.
	 * If the <code>receive(long timeout)</code> is called after close() then null is returned.
	 *
     * @param timeout The number of milliseconds for which
     * the MessageReceiver will block until a message arrives.
     *
	 * @return MessageObject must be cast according to DortanorSubsystem.java
    *
    * @exception DortanorException
	 */
	public EventMessage receive(long timeout) throws DortanorException
	{
		if(!isInit)
		{
            if( cat.isDebugEnabled() )	
                cat.debug("Must call the initJMSObjects() method first");
            throw new DortanorException("Must call the initJMSObjects() method first");
		}
		try
		{
			ObjectMessage objectMessage = (ObjectMessage)topicSubscriber.receive(timeout);
			if(objectMessage == null)
				return null;

			EventMessage eventMessage = new EventObjectMessage(objectMessage);
			if( cat.isInfoEnabled() )
                cat.info(DortanorSubsystem.toSubsystemName(subsystem)+" received: "+eventMessage);
            return eventMessage;
		}
		catch (JMSException e) {
            if( cat.isDebugEnabled() )	
                cat.debug("MessageReceiverOnDemand.receive(timeout) failed",e);
            throw new DortanorException("MessageReceiverOnDemand.receive(timeout) failed" + e);
		}
	} //receive


    /**
	 * The method receive a client event message from a
	 * Java Message Service Topic.<br>
	 * If no message is available, the <code>receiveNoWait</code> returns null instead of waiting.
	 *
	 * @return EventMessage must be cast according to DortanorSubsystem.java
     *
     * @exception DortanorException
	 */
	public EventMessage receiveNoWait() throws DortanorException
	{
		if(!isInit)
		{
            if( cat.isDebugEnabled() )	
                cat.debug("Must call the initJMSObjects() method first");
                throw new DortanorException("Must call the initJMSObjects() method first");
		}
		try {
			ObjectMessage objectMessage = (ObjectMessage)topicSubscriber.receiveNoWait();
			if(objectMessage == null)
				return null;

            EventMessage eventMessage = new EventObjectMessage(objectMessage);
			if( cat.isInfoEnabled() )
                cat.info(DortanorSubsystem.toSubsystemName(subsystem)+" received: "+eventMessage);
            return eventMessage;
		}
		catch (JMSException e)
		{
            if( cat.isDebugEnabled() )	
                cat.debug("MessageReceiverOnDemand.receiveNoWait() failed",e);
            throw new DortanorException("MessageReceiverOnDemand.receiveNoWait() failed" + e);
		}
	} //receiveNoWait
    
    /**
	 * The method receive a client bytes message from a
	 * Java Message Service Topic.<br>
	 * If no message is available, the <code>receiveNoWait</code> returns null instead of waiting.
	 *
	 * @return data of BytesMessage
     *
     * @exception DortanorException
	 */
	public byte[] receiveNoWaitTextMessage() throws DortanorException
	{
		if(!isInit)
		{
            if( cat.isDebugEnabled() )	
                cat.debug("Must call the initJMSObjects() method first");
                throw new DortanorException("Must call the initJMSObjects() method first");
		}
		try {
			BytesMessage bytesMessage = (BytesMessage)topicSubscriber.receiveNoWait();
			if (bytesMessage == null) return null;

            // Chunk buffer for copying the body; bodies longer than 1024 bytes are read over
            // several passes.
            byte[] byteData = new byte[1024];

            //Read the first chunk of the message body
            int bytesRead = bytesMessage.readBytes(byteData);

            ByteArrayOutputStream out = new ByteArrayOutputStream();

            //Write only the bytes actually read, chunk by chunk
            while (bytesRead != -1)
            {
                out.write(byteData,0,bytesRead);
                bytesRead = bytesMessage.readBytes(byteData);
            }

            return out.toByteArray();
		}
		catch (JMSException e)
		{
            if( cat.isDebugEnabled() )	
                cat.debug("MessageReceiverOnDemand.receiveNoWait() failed",e);
            throw new DortanorException("MessageReceiverOnDemand.receiveNoWait() failed" + e);
		}
	} //receiveNoWaitTextMessage
} //MessageReceiverOnDemand
