/*
 * Publishes event messages and raw byte messages to JMS topics, with one session per subsystem,
 * all created from the inherited topicConnection. A caller first calls initJMSObjects or
 * initJMSObjectsForBytesMessage for a subsystem and keeps the returned MessageSenderSessionAttr.
 * It passes that attr to send or sendPersistentBytes for each message, then hands it to
 * close(MessageSenderSessionAttr). Each attr carries one reusable message object, so every publish
 * overwrites what the previous publish put in it. If creating a session fails with a JMS error,
 * createConnection() is called and setup is tried once more.
 */
package dortanor.common.events.eventmanager;

import dortanor.common.system.defines.DortanorSubsystem;
import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.EventMessage;

import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.ObjectMessage;
import javax.jms.Topic;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;

import org.apache.log4j.Category;

/**
 * MessageSenderMultiSession need to create MessageSenderSessionAttr for every subsystem
 * that there will be an active connection for it.
 * A JMS failure while creating a session is handled by recreating the connection once.
 */
public final class MessageSenderMultiSession extends MessageSystemObject
{
	/**
	 * Info level logs every message sent; debug level logs failures with their stack traces.
	 */
	private static final Category cat = Category.getInstance(MessageSenderMultiSession.class.getName());

	private TopicPublisher topicPublisher = null;

	/**
	* Constructs MessageSenderMultiSession internal initiation for JMS Connection
	*
	* @exception DortanorException
	*/
	public MessageSenderMultiSession() throws DortanorException
	{
		super();
	} // MessageSenderMultiSession

	/**
	* Creates the session, publisher and object message for the given subsystem.
	*
	* @exception DortanorException
	*/
	public MessageSenderSessionAttr initJMSObjects(int subsystem, Object isMultiThread) throws DortanorException
	{
		// Starts with isFirstTime true, so a JMS failure may lead to one reconnect and retry.
		return initJMSObjects(subsystem, isMultiThread, true);
	}

	/**
	* for internal use
	*/
	private MessageSenderSessionAttr initJMSObjects(int subsystem, Object isMultiThread, boolean isFirstTime) throws DortanorException
	{
		MessageSenderSessionAttr messageSenderSessionAttr;

		// The topic is looked up by the subsystem number as decimal text, so subsystem 7 uses key
		// "7". The session is non-transacted with auto-acknowledge, so publishes need no commit.
		try
		{
		    //(1) The Topic
			Topic topic = (Topic)topics.get(Integer.toString(subsystem));

			//(2) The Session
			TopicSession topicSession =
				topicConnection.createTopicSession(
					false, javax.jms.Session.AUTO_ACKNOWLEDGE);


			//(3) The Publisher/Subscriber for the connection
			TopicPublisher topicPublisher = topicSession.createPublisher(topic);

			//(4) Option. Create an empty message object
			ObjectMessage objectMessage = topicSession.createObjectMessage();

			// The object-message constructor leaves bytesMessage null, so this attr suits send but
			// not sendPersistentBytes.
			messageSenderSessionAttr = new MessageSenderSessionAttr(true, subsystem, topicSession, topicPublisher, objectMessage);
		}
		catch (JMSException e)
		{
			// On the retry pass a second JMS failure is final: resources are closed and the cause
			// text is appended to the thrown message.
			if( !isFirstTime ) {
			    if( cat.isDebugEnabled() ) 
                    cat.debug("initJMSObjects() failed for subsystem: "+subsystem, e);
			    // Besides the given publisher and session, this helper also closes the shared
			    // topicConnection.
			    close(this.topicPublisher, this.topicSession);
			    throw new DortanorException("initJMSObjects() failed for subsystem: "+subsystem + e);
			}
			// On the first JMS failure the factory reference is cleared and createConnection() is
			// called. The method then recurses with isFirstTime false, so there is at most one
			// retry.
			cat.warn("Jms connection is closed");
			topicConnectionFactory = null;
			createConnection();
			messageSenderSessionAttr = initJMSObjects(subsystem, isMultiThread, false);
		}
		catch (Exception e) {
		// Errors that are not JMSException get no retry, for example a ClassCastException if the
		// topics entry is not a Topic.
		if( cat.isDebugEnabled() )
                cat.debug("initJMSObjects() failed for subsystem: "+subsystem, e);
			close(this.topicPublisher, this.topicSession);
			throw new DortanorException("initJMSObjects() failed for subsystem: "+subsystem + e);
		}

		return messageSenderSessionAttr;
	} //initJMSObjects

	/**
	* Creates the session, publisher and bytes message for the given subsystem.
	*
	* @exception DortanorException
	*/
	public MessageSenderSessionAttr initJMSObjectsForBytesMessage(int subsystem, Object isMultiThread) throws DortanorException
	{
		// Same single-retry entry point as initJMSObjects, but builds a BytesMessage instead of an
		// ObjectMessage.
		return initJMSObjectsForBytesMessage(subsystem, isMultiThread, true);
	}

	/**
	* for internal use
	*/
	private MessageSenderSessionAttr initJMSObjectsForBytesMessage(int subsystem, Object isMultiThread, boolean isFirstTime) throws DortanorException
	{
		MessageSenderSessionAttr messageSenderSessionAttr = null;

		try
		{
		    //(1) The Topic
			Topic topic = (Topic)topics.get(Integer.toString(subsystem));

			//(2) The Session
			TopicSession topicSession =
				topicConnection.createTopicSession(
					false, javax.jms.Session.AUTO_ACKNOWLEDGE);

			//(3) The Publisher/Subscriber for the connection
			TopicPublisher topicPublisher = topicSession.createPublisher(topic);

			//(4) Option. Create an empty message object
			BytesMessage bytesMessage = topicSession.createBytesMessage();

			// The bytes constructor leaves objectMessage null, so this attr pairs with
			// sendPersistentBytes.
			messageSenderSessionAttr =
				new MessageSenderSessionAttr(true, subsystem, topicSession, topicPublisher, bytesMessage);
		}
		catch (JMSException e)
		{
			// Same rule as initJMSObjects: a second JMS failure closes resources and throws
			// instead of retrying again.
			if( !isFirstTime ) {
			    if( cat.isDebugEnabled() )
                    cat.debug("initJMSObjectsForBytesMessage() failed for subsystem: "+subsystem, e);
			    close(this.topicPublisher, this.topicSession);
			    throw new DortanorException("initJMSObjectsForBytesMessage() failed for subsystem: "+subsystem + e);
			}
			cat.warn("Jms connection is closed");
			topicConnectionFactory = null;
			createConnection();
			messageSenderSessionAttr = initJMSObjectsForBytesMessage(subsystem, isMultiThread, false);
		}
		catch (Exception e) {
            if( cat.isDebugEnabled() )
                cat.debug("initJMSObjectsForBytesMessage() failed for subsystem: "+subsystem, e);
            close(this.topicPublisher, this.topicSession);
		    throw new DortanorException("initJMSObjectsForBytesMessage() failed for subsystem: "+subsystem + e);
		}

		return messageSenderSessionAttr;
	} //initJMSObjectsForBytesMessage

	/**
	* The method sends a client event message to a
	* Java Message Service Topic.
	*
	* @param eventMessage the event to send
	* @param messageSenderSessionAttr the session created by initJMSObjects()
	*/
	public void send(EventMessage eventMessage, MessageSenderSessionAttr messageSenderSessionAttr) throws DortanorException
	{
		// Null input is only logged at debug level and ignored, while an uninitialised attr
		// throws.
		if((eventMessage == null) || (messageSenderSessionAttr == null))
		{
            if( cat.isDebugEnabled() )	
                cat.debug("failed to send event for null. eventMessage: "+eventMessage +
				", messageSenderSessionAttr: "+messageSenderSessionAttr);
			return;
		}

		// close(attr) sets isInit to false, so sending on a closed attr throws here.
		if(!messageSenderSessionAttr.getIsInit())
		{
            if( cat.isDebugEnabled() )	
                cat.debug("Must call the initJMSObjects() method first");
            throw new DortanorException("Must call the initJMSObjects() method first");
		}
		try
		{
			// Fills the attr's single ObjectMessage in place; the same instance is reused on every
			// send through this attr.
			EventObjectMessage.fillJmsMessage(eventMessage,messageSenderSessionAttr.getObjectMessage());

			//Set the priority in JMS, 0-9
			int priorty = (eventMessage.getPriority() % 10);
			// Priority is reduced modulo 10 onto the publisher before publishing; for example 13
			// becomes 3 and 9 stays 9.
			messageSenderSessionAttr.getTopicPublisher().setPriority(priorty);

			//Publish the messages
			messageSenderSessionAttr.getTopicPublisher().publish(messageSenderSessionAttr.getObjectMessage());
 			if( cat.isInfoEnabled() ) {
				cat.info(DortanorSubsystem.toSubsystemName(messageSenderSessionAttr.getSubsystem())+" send: "+eventMessage);
			}
		}
		catch (Exception e)
		{
            // Any failure, JMS or not, is rethrown as DortanorException; sending never reconnects.
            if( cat.isDebugEnabled() )	
                cat.debug("send() with messageSenderSessionAttr failed for eventMessage: "+eventMessage.toXmlString() , e);
			throw new DortanorException("send() with messageSenderSessionAttr failed for eventMessage: " + eventMessage + e);
		}
	} //send
	
    /**
     * Needs an attr from initJMSObjectsForBytesMessage. No priority or delivery mode is set here,
     * so the publisher's current settings apply.
     */
    public void sendPersistentBytes(byte[] eventMessage, MessageSenderSessionAttr messageSenderSessionAttr, String selectorMessage) throws DortanorException {
        // Null input is ignored with a debug log, as in send.
        if ((eventMessage == null) || (messageSenderSessionAttr == null)) {
            if (cat.isDebugEnabled()) {
                cat.debug("failed to send event for null. eventMessage: " + eventMessage + ", messageSenderSessionAttr: " + messageSenderSessionAttr);
            }
            return;
        }

        if (!messageSenderSessionAttr.getIsInit()) {
            if (cat.isDebugEnabled()) {
                cat.debug("Must call the initJMSObjects() method first");
            }
            throw new DortanorException("Must call the initJMSObjects() method first");
        }
        try {
            BytesMessage bytesMessage = messageSenderSessionAttr.getBytesMessage();
            //The message object is reused, so drop the body of the previous send
            bytesMessage.clearBody();
            bytesMessage.writeBytes(eventMessage);
            // Stored as a JMS string property, so subscribers can filter on it with a message
            // selector.
            bytesMessage.setStringProperty("eventmessage_message", selectorMessage);
            messageSenderSessionAttr.getTopicPublisher().publish(bytesMessage);

            if (cat.isInfoEnabled()) {
                cat.info(DortanorSubsystem.toSubsystemName(messageSenderSessionAttr.getSubsystem()) + " send: " + bytesMessage);
            }
        } catch (Exception e) {
            if (cat.isDebugEnabled()) {
                cat.debug("sendPersistentBytes() with messageSenderSessionAttr failed for eventMessage: " + eventMessage, e);
            }
            throw new DortanorException("sendPersistentBytes() with messageSenderSessionAttr failed for eventMessage: " + eventMessage + e);
        }
    } //send bytes

	/**
	* Close the TopicPublisher and TopicSession connections of MessageSenderMultiSession.
	*/
	public void close(MessageSenderSessionAttr messageSenderSessionAttr)
	{
		// A null attr is only warned about; nothing is closed.
		if(messageSenderSessionAttr == null) {
			cat.warn("Received empty messageSenderSessionAttr to be closed");
			return;
		}
		// Marked uninitialised first, so later sends throw even if closing the publisher or
		// session fails.
		messageSenderSessionAttr.setIsInit(false);
		try
		{
			// Publisher and session are closed in separate try blocks, so a failure on one still
			// lets the other close. The shared connection stays open.
			if(messageSenderSessionAttr.getTopicPublisher() != null)
				messageSenderSessionAttr.getTopicPublisher().close(); 
		}
		catch (JMSException e)
		{
            cat.error("topicPublisher.close() with messageSenderSessionAttr failed", e);
		}
		try
		{
			if( messageSenderSessionAttr.getTopicSession() !=null)
				messageSenderSessionAttr.getTopicSession().close(); 
		}
		catch (JMSException e)
		{
            cat.error("topicSession.close() with messageSenderSessionAttr failed", e);
		}
	} //close

	/**
	* Close the TopicPublisher and TopicSession connections.
	* and the MessageSenderMultiSession TopicConnection
	*/
	private void close(TopicPublisher topicPublisher, TopicSession topicSession)
	{
		// Each close has its own try block, so one failure is logged and does not stop the later
		// closes.
		try
		{
			if(topicPublisher != null)
				topicPublisher.close(); 
		}
		catch (JMSException e)
		{
            cat.error("topicPublisher.close() with topicPublisher and topicSession failed", e);
		}
		try
		{
			if( topicSession !=null)
				topicSession.close(); 
		}
		catch (JMSException e)
		{
           cat.error("topicSession.close() with topicPublisher and topicSession failed", e);
		}
		try
		{
			// Closing the shared topicConnection affects every session created from it, not just
			// the one passed in.
			if( topicConnection !=null)
				topicConnection.close(); 
		}
		catch (JMSException e)
		{
            cat.error("topicConnection.close() with topicPublisher and topicSession failed", e);
		}
	} //close
}
