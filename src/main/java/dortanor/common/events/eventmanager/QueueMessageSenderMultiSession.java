package dortanor.common.events.eventmanager;

import dortanor.common.system.defines.DortanorSubsystem;
import dortanor.common.system.exceptions.DortanorException;

import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueSender;
import javax.jms.QueueSession;

import org.apache.log4j.Category;

/**
 * This Class is used by Jms client to send event via jmsAgent.<br>
 * Each call to initJMSObjectsForBytesMessage() creates its own session and sender, which are held in a
 * QueueMessageSenderSessionAttr and passed back to sendPersistentBytes() when sending.
 */
public final class QueueMessageSenderMultiSession extends QueueMessageSystemObject
{
	private static final Category cat = Category.getInstance(QueueMessageSenderMultiSession.class.getName());

	/**
	 * Shadowed by the local in the init method, so close(queueSender, queueSession) is handed this
	 * field, not the sender just created.
	 */
	private QueueSender queueSender = null;	

	/**
	 * QueueMessageSender constructor <br> get jndi from properties file
	 * 
	 * @throws DortanorException
	 */
	public QueueMessageSenderMultiSession() throws DortanorException
	{		
	}	

	/**
	 * Init JMS Queue objects for sending bytes messages. This method initialize QueueSession object for sending bytes
	 * messages.
	 * 
	 * @param subsystem
	 *            is the Subsystem identifier
	 * @throws DortanorException
	 *             is thrown if an error occurred
	 */	
	public QueueMessageSenderSessionAttr initJMSObjectsForBytesMessage (int subsystem, Object isMultiThreaded) throws DortanorException{			
		return initJMSObjectsForBytesMessage (subsystem, isMultiThreaded, true); 
	}
	
	private QueueMessageSenderSessionAttr initJMSObjectsForBytesMessage (int subsystem, Object isMultiThreaded, boolean isFirstTime) throws DortanorException
	{		
		QueueMessageSenderSessionAttr attr;
		try
		{
			// Queues are keyed by the subsystem number plus 100 as a string, so subsystem 5 looks
			// up key "105"; an unknown key yields a null queue.
			Queue queue = (Queue) queues.get(Integer.toString(subsystem + 100));
			// A new non-transacted session per call, so each returned holder owns its own session
			// and sender and callers do not share one.
			QueueSession queueSession = queueConnection.createQueueSession(false, QueueSession.AUTO_ACKNOWLEDGE);
			QueueSender queueSender = queueSession.createSender(queue);						 
			BytesMessage  bytesMessage = queueSession.createBytesMessage();
			boolean isInit = true;
			attr = new QueueMessageSenderSessionAttr(isInit, subsystem, queueSession, queueSender, bytesMessage);			
		}
		catch (JMSException e)
		{
			// Only the first failure retries; the recursive call passes false so a second
			// JMSException ends in an exception instead of looping.
			if (isFirstTime)
			{
				// the connection may have been closed: recreate it and retry once
				cat.warn("Jms connection is closed");
				// Clearing the shared static factory makes createConnection reload it from JNDI
				// before building a new connection.
				queueConnectionFactory =null;
				createConnection();
				attr = initJMSObjectsForBytesMessage (subsystem, isMultiThreaded, false);
			}
			else
			{				
				if (cat.isDebugEnabled( ))
				{cat.debug("initJMSObjectsForBytesMessage() failed for subsystem: " + subsystem, e);}			
				// This closes the sender and session passed in; the shared connection stays open
				// for other holders built on it.
				close(queueSender, queueSession);
				throw new DortanorException ("initJMSObjectsForBytesMessage() failed for subsystem: " + subsystem + e);
			}
		}
		catch (Exception e)
		{
			if (cat.isDebugEnabled( ))
			{cat.debug("initJMSObjectsForBytesMessage() failed for subsystem: " + subsystem, e);}			
			// Any non-JMS failure is not retried; it cleans up and is rethrown wrapped in
			// DortanorException.
			close(queueSender, queueSession);
			throw new DortanorException ("initJMSObjectsForBytesMessage() failed for subsystem: " + subsystem + e);
		}
		return attr;
	}
	
	/**
	 * Send persistent event
	 * 
	 * @param eventMessage -
	 *            the byte arraye include the envent message for sending
	 * @param queueMessageSenderSessionAttr -
	 *            include Holder object of session inforamtion required for sendPersistentBytes() method.
	 * @throws DortanorException
	 *             is thrown if an error occurred
	 */	
	public void sendPersistentBytes(byte [] eventMessage, QueueMessageSenderSessionAttr queueMessageSenderSessionAttr, java.lang.String selectorMessage) throws DortanorException
	{ 
		// A null message or holder is only logged at debug level and the call returns without
		// sending or throwing.
		if(eventMessage != null && queueMessageSenderSessionAttr != null)
		{
			// A holder that was closed has isInit false and is rejected here.
			if(!queueMessageSenderSessionAttr.getIsInit())
			{
				if (cat.isDebugEnabled( ))
				{cat.debug("Must call the initJMSObjects() method first");}
				throw new DortanorException("Must call the initJMSObjects() method first");
			}
			try
			{				
				// The same BytesMessage instance is reused for every send on this holder, so its
				// body is cleared before the bytes of this call are written.
				BytesMessage bytesMessage = queueMessageSenderSessionAttr.getBytesMessage();
				bytesMessage.clearBody();
				bytesMessage.writeBytes(eventMessage);
				// The selector text goes into the "eventmessage_message" property so receivers can
				// filter on it; a null selector sets the property to null.
				bytesMessage.setStringProperty("eventmessage_message", selectorMessage);
				queueMessageSenderSessionAttr.getQueueSender().send(bytesMessage);
				if (cat.isInfoEnabled( ))
				{cat.info(DortanorSubsystem.toSubsystemName(queueMessageSenderSessionAttr.getSubsystem()) + " send: " + bytesMessage);}
			}
			catch (Exception e)
			{
				if (cat.isDebugEnabled( ))
				{cat.debug("sendPersistentBytes() with queueMessageSenderSessionAttr failed for eventMessage: " + 
						eventMessage, e);}				
				throw new DortanorException("sendPersistentBytes() with queueMessageSenderSessionAttr failed for eventMessage: " + 
						eventMessage + e);
			}
		}	
		else	
		{
			if (cat.isDebugEnabled( ))
			{cat.debug("failed to send event for null." + 
					" eventMessage: " + eventMessage + 
					", queueMessageSenderSessionAttr: " + queueMessageSenderSessionAttr);}
		}
	}
	/**
	 * close queueSender and queueSession for the queueMessageSenderSessionAttr received as input
	 * @param queueMessageSenderSessionAttr - the attribute include Holder object of sender and session 
	 * queueSession
	 */
	public void close(QueueMessageSenderSessionAttr queueMessageSenderSessionAttr)
	{		
		if ( queueMessageSenderSessionAttr == null)
		{
			cat.warn("Received empty queueMessageSenderSessionAttr to be closed");
			return;
		}		
		// Marked uninitialised before closing so later sends with this holder fail fast even if
		// the close calls throw.
		queueMessageSenderSessionAttr.setIsInit(false);		
		try
		{
			// Each close is in its own try so a failure closing the sender still lets the session
			// be closed.
			if (queueMessageSenderSessionAttr.getQueueSender()  != null)
				queueMessageSenderSessionAttr.getQueueSender().close();
		}
		catch (JMSException ex)
		{
			cat.error("queueSender.close() with queueMessageSenderSessionAttr failed", ex);
		}

		try
		{
			if (queueMessageSenderSessionAttr.getQueueSession() != null)
				queueMessageSenderSessionAttr.getQueueSession().close();			
		}
		catch (JMSException ex)
		{
			cat.error("queueSession.close() with queueMessageSenderSessionAttr failed", ex);
		}				
	}
	/**
	 * Close queueSender and queueSession received as input
	 */	
	private void close(QueueSender queueSender, QueueSession queueSession)
	{
		try
		{
			if (queueSender != null)
				queueSender.close();
		}
		catch (JMSException ex)
		{
			cat.error("queueSender.close() with queueSender and queueSession failed", ex);
		}
		try
		{
			if (queueSession != null)
				queueSession.close();
		}
		catch (JMSException ex)
		{
			cat.error("queueSession.close() with queueSender and queueSession failed", ex);
		}
		
	}
	
}
