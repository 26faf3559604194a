package dortanor.common.events.eventmanager;

import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.utils.Portable;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.ResourceBundle;

import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSession;
import javax.naming.Context;

import org.apache.log4j.Category;

/**
 * This is the base class for sending JMS persistent events and agent messages.
 * This class creates JMS queueConnectionFactory and gets a reference of QueueConnection 
 * that is used to create Queue Sessions, and to initialize the properties for   
 *  later use
 */
public abstract class QueueMessageSystemObject
{
	private static final Category cat = Category.getInstance(QueueMessageSystemObject.class.getName());

	/**
	 * Static, so all senders share one factory; clearing it forces a reload for every instance.
	 */
	protected static QueueConnectionFactory queueConnectionFactory = null;
	QueueConnection queueConnection = null;
	QueueSession queueSession = null;
	Queue queue = null;
	/**
	 * Filled once by the static initializer and again by each reload; maps bundle keys to the
	 * queues they name.
	 */
	static final Hashtable queues = new Hashtable();
	boolean isInit = false;

	private static final String PROPERTY_FILE_NAME = "jms";
	private static final String QUEUE_CONNECTION_FACTORY_NAME = "queue_connection_factory_name";

	static
	{
		// Runs at class load so the factory and queues exist before any constructor calls
		// createConnection.
		loadParameters();
	}

	/**
	 * QueueMessageSystemObject constructor.
	 * Getting JMS queueConnectionFactory and create JMS queueConnection that is used to create JMS Queue Session
	 * objects.
	 * @throws DortanorException is thrown if an error occurred
	 */
	public QueueMessageSystemObject() throws DortanorException
	{
		createConnection();
	}
	/**
	 * Create QueueConnection
	 */
	protected final void createConnection()throws DortanorException
	{
		try
		{			
			// The factory is reloaded only when null; if loading fails it stays null and the call
			// below throws, which is reported as DortanorException.
			if (queueConnectionFactory == null) loadParameters();
			queueConnection = queueConnectionFactory.createQueueConnection();
		}
		catch (Exception e)
		{
			if (cat.isDebugEnabled( ))
			{cat.debug("QueueMessageSystemObject() failed", e);}
			throw new DortanorException("QueueMessageSystemObject() failed.");
		}
	}
	/**
	 * Reconnect
	 * @throws DortanorException
	 * 
	 */
	protected boolean reconnect()throws DortanorException
	{
		try
		{
			// Returns true when the current connection and session can be restarted; otherwise
			// builds a new connection and returns false, leaving queueSession unchanged.
			queueConnection.start();
			queueSession.recover();
			return true;
		}
		catch (Exception ex)
		{
			if (cat.isDebugEnabled( ))
			{cat.debug("try to create new connection");}						
			loadParameters();
			createConnection();
			return false;
		}			
	}

	/**
	 * Loads the configuration parameters for QueueConnectionFactory
	 */	 
	private static void loadParameters ()
	{
		try
		{
			ResourceBundle bundle = ResourceBundle.getBundle(PROPERTY_FILE_NAME);
			String queueConnectionFactoryJndiName = bundle.getString(QUEUE_CONNECTION_FACTORY_NAME);
			Context context = Portable.getContext();
			// The factory is looked up first; if that lookup throws, no queues are loaded in this
			// pass.
			queueConnectionFactory = (QueueConnectionFactory) context.lookup(queueConnectionFactoryJndiName);
			Enumeration keys = bundle.getKeys();
			while (keys.hasMoreElements())
			{
				String key = (String) keys.nextElement();
				String queueJndiName = bundle.getString(key);
				// Only entries whose value ends in "Queue" are looked up as queues, so the factory
				// entry and other settings are skipped.
				if (queueJndiName.endsWith("Queue"))
				{
					Queue queue = (Queue) context.lookup(queueJndiName);
					queues.put(key, queue);
				}

			}
		}
		catch (Exception e)
		{
			// Failures are logged only at debug level and swallowed; callers see them later as a
			// null factory or missing queue.
			if (cat.isDebugEnabled( ))
			{cat.debug("Failed to load queues", e);}
		}
	}
}
