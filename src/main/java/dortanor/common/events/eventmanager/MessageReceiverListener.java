/*
 * Receives events from one subsystem's topic and passes each message to a DortanorListener.
 * initJMSObjects sets up the connection, session and subscriber, then starts delivery. The
 * connection's exception callback, onException, loops once a minute until reconnect succeeds, and
 * reconnect rebuilds the subscription from the settings that initJMSObjects stored in the base
 * class.
 */
package dortanor.common.events.eventmanager;

import dortanor.common.system.exceptions.DortanorException;

import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.Session;
import javax.jms.Topic;

import org.apache.log4j.Category;

public final  class MessageReceiverListener extends MessageReceiver implements MessageListener, ExceptionListener
{
	private static final Category cat = Category.getInstance(MessageReceiverListener.class.getName());

	private DortanorListener dortanorListener;

	public MessageReceiverListener(DortanorListener dortanorListener) throws DortanorException
	{
		super();
		this.dortanorListener = dortanorListener;
	}

	/**
	 * The client id is set before the session is created, since JMS only accepts a client id
	 * before the connection is otherwise used. The topic is looked up by the subsystem number as a
	 * string, so subsystem 3 uses key "3". On any failure, close(true) releases everything,
	 * including the durable subscription, before the error is rethrown.
	 */
	public void initJMSObjects(int subsystem, String selector, String clientId) throws DortanorException
	{
		try
		{
			super.initJMSObjects(subsystem, selector, clientId);
			topicConnection.setClientID(clientId);
			topicConnection.setExceptionListener(this);
			topicSession = topicConnection.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);
			topic = (Topic)topics.get(Integer.toString(subsystem));
			// Without a client id the subscription is non-durable. With one, it is a durable
			// subscription named by that id, so messages published while this receiver is down are
			// kept for it.
			if(clientId == null)
				topicSubscriber = topicSession.createSubscriber(topic, selector,false);
			else
				topicSubscriber = topicSession.createDurableSubscriber(topic, clientId, selector,false);
			topicSubscriber.setMessageListener(this);
			// Start the message delivery; incoming messages are delivered.
			topicConnection.start();

			if(cat.isInfoEnabled())
				cat.info("===>: The subsystem: " + dortanor.common.system.defines.DortanorSubsystem.toSubsystemName(subsystem) + " is being listened with the selector: " + selector + ", with clientId: " + clientId);
		}
		catch(Exception ex)
		{
			if(cat.isDebugEnabled()) cat.debug("MessageReceiverListener.initJMSObjects() failed for subsystem: " + dortanor.common.system.defines.DortanorSubsystem.toSubsystemName(subsystem) + ", selector: " + selector, ex);
			close(true);
			throw new DortanorException("MessageReceiverListener.initJMSObjects() failed for subsystem: " + dortanor.common.system.defines.DortanorSubsystem.toSubsystemName(subsystem)  + ", selector: " + selector + ex);
		}
	}

	/**
	 * The raw JMS message is forwarded unchanged, and decoding is left to the listener.
	 */
	public void onMessage(Message message)
	{
		if(cat.isInfoEnabled()) cat.info(dortanor.common.system.defines.DortanorSubsystem.toSubsystemName(subsystem) + " received: " + message);
		dortanorListener.onEventMessage(message);
	}

	/**
	 * Blocks the provider's callback thread, sleeping 60 seconds before each attempt, until
	 * reconnect returns true. Errors during an attempt are logged and the loop continues.
	 */
	public void onException(JMSException ex)
	{
		if(cat.isInfoEnabled()) cat.info(dortanor.common.system.defines.DortanorSubsystem.toSubsystemName(subsystem) + " received: " + ex);

		// Retry every minute until reconnected and the listener is registered again
		boolean isError = true;
		while(isError)
		{
			try
			{
				Thread.sleep(60000L);
				if(reconnect())
				{
					topicConnection.setExceptionListener(this);
					isError = false;
				}
			}
			catch(Exception running)
			{
				cat.error("Error while handling exception", running);
			}
		}
	}

	/**
	 * When the base reconnect reports success, the subscription is not rebuilt. Otherwise
	 * initJMSObjects recreates it with the stored subsystem, selector and client id. A
	 * DortanorException from the base reconnect counts as failure.
	 */
	protected boolean reconnect()
	{
		try
		{
			if(super.reconnect()) return true;

			try
			{
				initJMSObjects(subsystem, selector, clientId);
			}
			catch(Exception ex)
			{
				if(cat.isInfoEnabled()) cat.info("Failed to initJMSObjects " + ex);
				return false;
			}
		}
		catch(DortanorException ex)
		{
			return false;
		}
		return true;
	}
}
