package dortanor.common.events.eventmanager;

import javax.jms.BytesMessage;
import javax.jms.ObjectMessage;
import javax.jms.QueueSender;
import javax.jms.QueueSession;

import org.apache.log4j.Category;

/**
 * Class holder of session information required for sendPersistentBytes() method.
 * This object is received as input by sendPersistentBytes() method of QueueMessageSenderMultiSession.
 * This object include following object:
 * queueSession
 * queueSender
 * objectMessage
 * bytesMessage
 * isInit - true if the session objects were initialized successfully for this object.
 */
public final class QueueMessageSenderSessionAttr
{
	/**
	 * Declared but not used in this class.
	 */
	static final Category cat = Category.getInstance(QueueMessageSenderSessionAttr.class.getName());

	private boolean isInit = false;
	private int subsystem =0;
	private QueueSession queueSession = null;
	private QueueSender queueSender = null;
	private ObjectMessage objectMessage = null;
	private BytesMessage bytesMessage = null;
		
	/**
	 * QueueMessageSenderSessionAttr constructor.
	 * @param isInit the boolean variable used to check if the Session objects were initialized
	 * @param subsystem
	 * @param queueSession
	 * @param queueSender
	 * @param objectMessage
	 */

	public QueueMessageSenderSessionAttr(boolean isInit, int subsystem, QueueSession queueSession, QueueSender queueSender,ObjectMessage objectMessage)
	{		
		this.isInit =isInit;
		this.subsystem = subsystem;
		this.queueSession = queueSession;
		this.queueSender = queueSender;
		this.objectMessage = objectMessage;
	}
	
	/**
	 * QueueMessageSenderSessionAttr constructor.
	 * @param isInit the boolean variable used to check if the Session objects were initialized
	 * @param subsystem
	 * @param queueSession
	 * @param queueSender
	 * @param bytesMessage
	 */

	public QueueMessageSenderSessionAttr(boolean isInit, int subsystem, 
			QueueSession queueSession, QueueSender queueSender,BytesMessage bytesMessage)
	{		
		this.isInit =isInit;
		this.subsystem = subsystem;
		this.queueSession = queueSession;
		this.queueSender = queueSender;
		this.bytesMessage = bytesMessage;
	}
	
		
	/** get isInit 
	 * @return isInit
	 */
	public boolean getIsInit()
	{ return this.isInit; }

	/** get subsystem 
	 * @return subsystem
	 */
	public int getSubsystem()
	{return this.subsystem;}
	
	/** get queueSession
	 * @return queueSession
	 */
	 public QueueSession getQueueSession()
	{return this.queueSession;}
	 
	 /** get queueSender
	  * @return queueSender
	  */
	  public QueueSender getQueueSender()
	 {return this.queueSender;}
	  
	  /** get objectMessage
	  * @return objectMessage
	  */
	 public ObjectMessage getObjectMessage()
	 {return this.objectMessage;}

	 /** get bytesMessage
	  * @return bytesMessage
	  */
	 public BytesMessage getBytesMessage()
	 {return this.bytesMessage;}

	  /** set isInit variable 
		 */
	public void setIsInit(boolean isInit)
	{
		this.isInit = isInit;
	}	
}
