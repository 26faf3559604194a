/*
 * Holds the subscription settings and teardown shared by topic receivers. Subclasses build the JMS
 * connection, session and subscriber from the inherited connection objects, and initJMSObjects
 * here only records the subsystem, selector and client id so they can be reused when reconnecting.
 * close releases the subscriber, an optional durable subscription, the session and the connection
 * in that order. removeClient uses close to delete a durable subscription by its client id.
 */
package dortanor.common.events.eventmanager;

import dortanor.common.system.exceptions.DortanorException;

import javax.jms.Session;
import javax.jms.TopicSubscriber;

import org.apache.log4j.Category;

public abstract class  MessageReceiver extends MessageSystemObject
{
	private static final Category cat = Category.getInstance(MessageReceiver.class.getName());

	/**
	 * Set by subclasses once they subscribe, and closed first in close.
	 */
	TopicSubscriber topicSubscriber = null;
	protected String clientId = null;
	protected String selector = null;
	/**
	 * Subsystem number, also used as the key that picks the topic.
	 */
	int subsystem = 0;

	protected MessageReceiver() throws DortanorException
	{
		super();
	}

	protected void initJMSObjects(int subsystem, String selector, String clientId) throws DortanorException
	{
		this.subsystem = subsystem;
		this.selector = selector;
		this.clientId = clientId;
	}

	/**
	 * Each release step has its own catch, so a failure in one step does not stop the later ones.
	 * Only a failed unsubscribe sets the result to true. The subscriber is closed before
	 * unsubscribing because JMS refuses to remove a durable subscription that is still active.
	 */
	public final boolean close(boolean isIncludeClient)
	{
		boolean isException = false;
		try
		{
			if(topicSubscriber != null)
				topicSubscriber.close();
		}
		catch(Exception ex)
		{
			if(cat.isInfoEnabled())
				cat.info("topicSubscriber.close() failed", ex);
		}

		try
		{
			// The durable subscription is removed only when the caller asks for it and a client id
			// is known.
			if(isIncludeClient)
			{
				if(clientId != null)
				{
					if(cat.isInfoEnabled())
						cat.info("<------------unsubscribe------------------>: " + clientId);
					if(topicSession != null)
						topicSession.unsubscribe(clientId);
				}
			}
		}
		catch(Exception ex)
		{
			if(cat.isInfoEnabled())
				cat.info("topicSession unsubscribe failed for clientId: " + clientId, ex);
			isException = true;
		}

		try
		{
			if(topicSession != null)
				topicSession.close();
		}
		catch(Exception ex)
		{
			if(cat.isInfoEnabled())
				cat.info("topicSession.close() failed", ex);
		}

		try
		{
			if(topicConnection != null)
				topicConnection.close();

		}
		catch(Exception ex)
		{
			if(cat.isInfoEnabled())
				cat.info("topicConnection.close() failed", ex);
		}

		return isException;
	}

	/**
	 * Binds the connection to the given client id and opens a session just so close(true) can
	 * unsubscribe that id. A true result from close is reported as the client not existing.
	 */
	public final void removeClient(String clientId) throws DortanorException
	{
		this.clientId = clientId;
		boolean isException;
		try {
			topicConnection.setClientID(clientId);
			topicSession = topicConnection.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);
			isException = close(true);
		}
		catch(Exception ex)
		{
			if(cat.isDebugEnabled())
				cat.debug("Failed to removeClient", ex);
			throw new DortanorException("Failed to removeClient");
		}
		if(isException == true)
		{
			if(cat.isDebugEnabled())
				cat.debug("clientId: " + clientId + " does not exist!");
			throw new DortanorException("clientId: " + clientId + " does not exist!");

		}
	}
}
