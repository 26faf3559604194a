/*
 * Converts event messages to and from JMS object messages, using string-keyed message properties
 * for most fields, the JMS priority and timestamp headers for two of them, and the object body for
 * the payload. The static fillJmsMessage writes an outgoing message. The constructor reads an
 * incoming one back into the inherited event fields through fillEventMessageSH. The object id is
 * stored as two properties, a string form and a link flag, which setContainerId writes and getId
 * turns back into an id.
 */
package dortanor.common.events.eventmanager;

import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.EventMessage;

import java.util.Date;

import javax.jms.JMSException;
import javax.jms.ObjectMessage;

import org.apache.log4j.Category;

public final  class EventObjectMessage extends dortanor.common.system.types.EventMessage
{
	private static final Category cat = Category.getInstance(EventObjectMessage.class.getName());

	/**
	 * The received JMS message that fillEventMessageSH reads from.
	 */
	private ObjectMessage objectMessage = null;

	public EventObjectMessage(ObjectMessage objectMessage) throws DortanorException
	{
		super();
		this.objectMessage = objectMessage;
		fillEventMessageSH();
	}

	/**
	 * Null string and date fields are skipped, so on the receiving side they come back as null or
	 * keep their default. Int fields are always written. Any JMSException is wrapped in a
	 * DortanorException that carries the event's XML form.
	 */
	public static void fillJmsMessage(EventMessage eventMessage, ObjectMessage objectMessage) throws DortanorException
	{
		try
		{
			int subsystem = eventMessage.getSubsystem();
			objectMessage.setIntProperty("eventmessage_subsystem", subsystem);

			String eventId = eventMessage.getEventId();
			if(eventId != null)
			{
				objectMessage.setStringProperty("eventmessage_eventid", eventId);
			}

			int groupId = eventMessage.getGroupId();
			objectMessage.setIntProperty("eventmessage_groupid", groupId);

			Date userTime = eventMessage.getUserDate();
			if(userTime != null)
			{
				objectMessage.setLongProperty("eventmessage_usertime", userTime.getTime());
			}

			int severity = eventMessage.getSeverity();
			objectMessage.setIntProperty("eventmessage_severity", severity);

			String className = eventMessage.getClassName();
			if(className != null)
			{
				objectMessage.setStringProperty("eventmessage_classname", className);
			}

			setContainerId(eventMessage, objectMessage);

			// Priority goes into the JMS header, so the provider can use it for delivery order,
			// rather than being stored as a property.
			int priority = eventMessage.getPriority();
			objectMessage.setJMSPriority(priority);

			String message = eventMessage.getMessage();
			if(message != null)
			{
				objectMessage.setStringProperty("eventmessage_message", message);
			}

			Date systemTime = eventMessage.getSystemDate();
			if(systemTime != null)
			{
				objectMessage.setJMSTimestamp(systemTime.getTime());
			}

			// The payload must be Serializable to be cast. A null payload leaves the body unset.
			Object data = eventMessage.getData();
			if(data != null)
				objectMessage.setObject((java.io.Serializable)data);

			int customerId = eventMessage.getCustomerId();
			objectMessage.setIntProperty("eventmessage_customerid", customerId);

			int index = eventMessage.getIndex();
			objectMessage.setIntProperty("eventmessage_index", index);
		}
		catch(javax.jms.JMSException ex)
		{
			if(cat.isDebugEnabled())
				cat.debug("fillJmsMessage() failed for the eventMessage: " +  eventMessage.toXmlString(), ex);
			throw new DortanorException("fillJmsMessage() failed for the eventMessage: " +  eventMessage.toXmlString() + ", exception: " + ex);
		}
	}

	/**
	 * Writes the id's string form and link flag under separate keys, which getId reads back
	 * together.
	 */
	private static void setContainerId(dortanor.common.system.types.EventMessage eventMessage, ObjectMessage objectMessage) throws JMSException
	{
		dortanor.common.system.types.events.EventContainerId objectId = eventMessage.getObjectId();
		objectMessage.setStringProperty("eventmessage_objectid", objectId.toString());
		objectMessage.setBooleanProperty("eventmessage_isLink", objectId.isLink());
	}



	/**
	 * Numeric, date, priority and object-id reads each have their own empty catch. When a read
	 * fails, for example because the property is absent, that field keeps its inherited default
	 * and the remaining fields are still read. The customer id read has no such guard, so a
	 * failure there aborts the whole fill and is wrapped in a DortanorException.
	 */
	private void fillEventMessageSH() throws DortanorException
	{
		try
		{
			try
			{
				int subsystem = objectMessage.getIntProperty("eventmessage_subsystem");
				setSubsystem(subsystem);
			}
			catch(Exception ex)
			{
			}

			// String getters return null for an absent property, so no guard is needed here.
			String eventId = objectMessage.getStringProperty("eventmessage_eventid");
			setEventId(eventId);


			try
			{
				int groupId = objectMessage.getIntProperty("eventmessage_groupid");
				setGroupId(groupId);
			}
			catch(Exception ex)
			{
			}


			try
			{
				long dateLong = objectMessage.getLongProperty("eventmessage_usertime");
				setUserDate(new Date(dateLong));
			}
			catch(Exception ex)
			{
			}


			try
			{
				int severity = objectMessage.getIntProperty("eventmessage_severity");
				setSeverity(severity);
			}
			catch(Exception ex)
			{
			}


			String className = objectMessage.getStringProperty("eventmessage_classname");
			setClassName(className);

			try
			{
				dortanor.common.system.types.events.EventContainerId id = getId();
				setObjectId(id);
			}
			catch(Exception ex)
			{
			}

			try
			{
				int priority = objectMessage.getJMSPriority();
				setPriority(priority);
			}
			catch(Exception ex)
			{
			}

			String message = objectMessage.getStringProperty("eventmessage_message");
			setMessage(message);

			Object data = objectMessage.getObject();
			setData(data);

			int customerId = objectMessage.getIntProperty("eventmessage_customerid");
			setCustomerId(customerId);

			// When no timestamp was set, this is 0 and gives a Date at the epoch.
			long time = objectMessage.getJMSTimestamp();
			setSystemDate(new Date(time));

			// Defaults to 0 when the sender wrote no index.
			int ix=0;
			try{	ix= objectMessage.getIntProperty("eventmessage_index");	}catch(Exception e){}
			setIndex(ix);

		}
		catch(Exception ex)
		{
			if(cat.isDebugEnabled())
				cat.debug("fillEventMessageStateHolder() failed for the eventMessage: " + toXmlString(), ex);
			throw new DortanorException("fillEventMessageStateHolder() failed for the eventMessage: " +  toXmlString() + ", exception: " + ex);
		}
	}



	/**
	 * Rebuilds the id from the two properties written by setContainerId. An absent link flag reads
	 * as false under JMS property conversion rules.
	 */
	protected dortanor.common.system.types.events.EventContainerId getId() throws JMSException
	{
		String objectId = objectMessage.getStringProperty("eventmessage_objectid");
		boolean isLink = objectMessage.getBooleanProperty("eventmessage_isLink");
		return dortanor.common.system.types.events.EventContainerId.Factory.restoreId(objectId,isLink);
	}
}
