package dortanor.common.events.eventmanager;

import dortanor.common.system.defines.DortanorSubsystem;
import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.EventMessage;

import javax.jms.JMSException;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.QueueSender;
import javax.jms.QueueSession;

import org.apache.log4j.Category;

/**
 * This Class is used by Jms client to send event via jmsAgent. 
 * It initializes a single QueueSession and QueueSender for sending events.
 */
public final class QueueMessageSenderSingleSession extends QueueMessageSystemObject
{
	private static final Category cat = Category.getInstance(QueueMessageSenderSingleSession.class.getName());

	private ObjectMessage objectMessage = null;
	private QueueSender queueSender = null;
	private int subsystem =0;

	/**
	 * QueueMessageSender constructor. Get JNDI environment from properties file.
	 * @throws DortanorException is thrown if an error occurred
	 */
	public QueueMessageSenderSingleSession() throws DortanorException
	{
	}

	/**
	 * Init JMS Queue objects for sending persistent object messages. This method initialize
	 * QueueSession and QueueSender objects for sending persistent object messages.
	 * @param subsystem is the Subsystem identifier
	 * @throws DortanorException is thrown if an error occurred
	 */
	public void initJMSObjects (int subsystem) throws DortanorException
	{
		this.subsystem = subsystem;
		try
		{
			// Same key rule as the multi-session sender: subsystem plus 100 as a string.
			queue = (Queue) queues.get(Integer.toString(subsystem + 100));
			queueSession = queueConnection.createQueueSession(
					false, QueueSession.AUTO_ACKNOWLEDGE);
			queueSender = queueSession.createSender(queue);
			objectMessage = queueSession.createObjectMessage();
			// Set last, so isInit is true only when every JMS object above was created.
			isInit = true;
		}
		catch (Exception e)
		{
			if (cat.isDebugEnabled( ))
			{cat.debug("initJMSObjects() failed for subsystem: " + 
					DortanorSubsystem.toSubsystemName(subsystem), e);}
			// On failure everything, including the connection, is closed, so this object needs a
			// new connection before it can be used again.
			close();
			throw new DortanorException ("initJMSObjects() failed for subsystem: " + 
					DortanorSubsystem.toSubsystemName(subsystem) + e);
		}
	}

	/**
	 * Send persistent event
	 * @param eventMessage - the EventMessage object to send
	 * @throws DortanorException is thrown if an error occurred
	 */
	public void send(EventMessage eventMessage) throws DortanorException
	{
		if(!isInit)
		{
			if (cat.isDebugEnabled( ))
			{cat.debug("Must call the initJMSObjects() method first");}
			throw new DortanorException("Must call the initJMSObjects() method first");
		}
		try
		{
			// One ObjectMessage is refilled for every send, so calls on one instance must not
			// overlap.
			EventObjectMessage.fillJmsMessage(eventMessage, objectMessage);
			// JMS priorities run 0 to 9, so the value is reduced modulo 10; 13 gives 3. A negative
			// priority stays negative.
			int priority = eventMessage.getPriority() % 10;
			queueSender.setPriority(priority);
			queueSender.send(objectMessage);
			if (cat.isInfoEnabled( ))
			{cat.info(DortanorSubsystem.toSubsystemName(subsystem) + " send: " + eventMessage);}
		}
		catch (Exception e)
		{
			if (cat.isDebugEnabled( ))
			{cat.debug("send() failed for eventMessage: " + 
					eventMessage.toXmlString(), e);}
			throw new DortanorException("send() failed for eventMessage: " + 
					eventMessage + e);
		}
	}

	/**
	 * Close queueSender, queueSession and queueConnection
	 */
	public void close()
	{
		// Cleared first so send refuses to run once closing has begun, even if a close call below
		// throws.
		isInit = false;
		try
		{
			if (queueSender != null)
				queueSender.close();
		}
		catch (JMSException ex)
		{
			cat.error("queueSender.close() failed", ex);
		}
		try
		{
			if (queueSession != null)
				queueSession.close();
		}
		catch (JMSException ex)
		{
			cat.error("queueSession.close() failed", ex);
		}
		try
		{
			if (queueConnection != null)
				queueConnection.close();
		}
		catch (JMSException ex)
		{
			cat.error("queueConnection.close() failed", ex);
		}
	}
}
