/*
 * Holds the JMS session, publisher and one reusable message for a single subsystem. Instances come
 * from MessageSenderMultiSession and are passed back to its send and close methods.
 */
package dortanor.common.events.eventmanager;

import javax.jms.BytesMessage;
import javax.jms.ObjectMessage;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;

import org.apache.log4j.Category;

/**
 * The MessageSenderSessionAttr holds the JMS session objects used to send messages for one subsystem.
 */
	public final class MessageSenderSessionAttr
	{
		static final Category cat = Category.getInstance(MessageSenderSessionAttr.class.getName());

		/**
		 * Starts true from both init paths; close(attr) sets it false to block further sends.
		 */
		private boolean isInit = false;
		private int subsystem = 0;

		//A session is the transactional context for TopicPublishers
		private TopicSession topicSession = null;

		//(5)A TopicPublisher for this TopicSession.
		private TopicPublisher topicPublisher = null;

		//(6) message
		private ObjectMessage objectMessage = null;
		private BytesMessage bytesMessage = null;

		/**
		 * Object-message form; bytesMessage stays null, so only send can use this instance.
		 */
		public MessageSenderSessionAttr(boolean isInit,
										int subsystem,
										TopicSession topicSession,
										TopicPublisher topicPublisher,
										ObjectMessage objectMessage)
		{
			this.isInit = isInit;
			this.subsystem = subsystem;
			this.topicSession = topicSession;
			this.topicPublisher = topicPublisher;
			this.objectMessage = objectMessage;
		} // MessageSenderSessionAttr

		/**
		 * Bytes form; objectMessage stays null, so only sendPersistentBytes can use this instance.
		 */
		public MessageSenderSessionAttr(boolean isInit,
										int subsystem,
										TopicSession topicSession,
										TopicPublisher topicPublisher,
										BytesMessage bytesMessage)
		{
			this.isInit = isInit;
			this.subsystem = subsystem;
			this.topicSession = topicSession;
			this.topicPublisher = topicPublisher;
			this.bytesMessage = bytesMessage;
		} // MessageSenderSessionAttr
		
		public boolean getIsInit()
		{
			return isInit;
		} // getIsInit

		public int getSubsystem()
		{
			return subsystem;
		} // getSubsystem

		public TopicSession getTopicSession()
		{
			return topicSession;
		} // getTopicSession

		public TopicPublisher getTopicPublisher()
		{
			return topicPublisher;
		}

		public ObjectMessage getObjectMessage()
		{
			return objectMessage;
		}

		public BytesMessage getBytesMessage()
		{
			return bytesMessage;
		}

		/**
		 * Only state that changes after construction; the other fields are fixed once set.
		 */
		public void setIsInit(boolean isInit)
		{
			this.isInit = isInit;
		}
    } //MessageSenderSessionAttr
