/*
 * Base for session beans that subscribe to a JMS topic and pass each object message to the
 * subclass's onEventMessage. ejbCreate reads the factory and topic names from the bean environment
 * and then calls init. init looks up the factory and topic, creates a non-transacted,
 * auto-acknowledging session and a subscriber, registers this bean as listener and starts the
 * connection. ejbPassivate and ejbRemove close these JMS objects, and ejbActivate rebuilds them
 * through init using the names kept from ejbCreate.
 */
package dortanor.server.model.beans;

import dortanor.common.events.eventmanager.EventObjectMessage;
import dortanor.common.system.types.EventMessage;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;
import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.log4j.Category;

/**
 * DortanorSessionListenerModel is the baseclass for sub classes
 * that wants to recive DortanorEvents out of the Dispatcher Module
 * By sub classing DortanorSessionListenerModel you must implement the
 * onEventMessage method witch will recive the events
 */
public abstract class DortanorSessionListenerModel implements SessionBean,MessageListener 
{
    /**
    * static Category log4J
    */
    static Category cat = Category.getInstance(DortanorSessionListenerModel.class.getName());

    protected SessionContext ctx;

    /**
     * Set from java:comp/env in ejbCreate; init looks these names up, so it must not run before
     * ejbCreate has filled them.
     */
    protected String JMS_FACTORY="";
    protected String TOPIC_NAME="";

    /**
     * Transient because the JMS objects do not survive passivation; ejbPassivate closes them and
     * ejbActivate recreates them.
     */
    protected transient Topic topic=null;
    protected transient TopicSession topicSession=null;
    protected transient TopicConnection topicConnection=null;
    protected transient TopicSubscriber topicSubscriber=null;
    protected transient TopicConnectionFactory topicConnectionFactory=null;

    public DortanorSessionListenerModel() {
    	super();
    }

    public void setSessionContext(SessionContext ctx) {
        this.ctx = ctx;
    }

    public void ejbActivate() {
        if(cat.isInfoEnabled())
                  cat.info("ejbActivate called, calling init() "+this.toString());
          try
          {
          	// Reuses the JMS_FACTORY and TOPIC_NAME values read in ejbCreate; a JMS or naming
          	// failure here is logged and rethrown as an EJBException.
          	init(new InitialContext());
          }
          catch(JMSException ex)
          {
          	EJBException ejbe=new EJBException("Can not passivate bean, JMS problems.", ex);
          	cat.error("Can not passivate bean, JMS problems.",ejbe);
          	throw ejbe;
          }
          catch(NamingException ex)
          {
          	EJBException ejbe=new EJBException("Can not passivate bean, naming problems", ex);
          	cat.error("Can not passivate bean, naming problems",ejbe);
          	throw ejbe;
          }
    }

    /**
     * The JMS objects are closed here; they are transient and ejbActivate recreates them.
     */
    public void ejbPassivate() {
         if(cat.isInfoEnabled())
                cat.info("ejbPassivate called "+this.toString());
        try
     	{
     		close();
     	}
     	catch(JMSException ex)
     	{
     		cat.error("unable to close JMS components",ex);
     	}
    }

    public void ejbRemove() {
         if(cat.isInfoEnabled())
                cat.info("ejbRemove called "+this.toString());
        try
     	{
     		close();
     	}
     	catch(JMSException ex)
     	{
     		cat.error("unable to close JMS components",ex);
     	}
   }

    public void ejbCreate() throws CreateException  {
    	if(cat.isInfoEnabled())
              cat.info("ejbCreate called "+this.toString());

        try
        {
            // This local InitialContext shadows the ctx field, which keeps the SessionContext; the
            // field is not changed here.
            InitialContext ctx = new InitialContext();
            Context myEnv = (Context) ctx.lookup("java:comp/env");
            JMS_FACTORY = myEnv.lookup("JMS_FACTORY").toString();
            TOPIC_NAME  = myEnv.lookup("TOPIC_NAME").toString();
            // init runs only after both names are read, because it looks up the factory and topic
            // by these values.
            init(ctx);
       	
        }
        catch(NamingException ne)
        {
         	cat.error("Could not look up context",ne);
         	throw new CreateException("Could not look up context "+ne);
        }
        catch(JMSException jmse)
        {
         	cat.error("Could not start up JMS components",jmse);
         	// Naming and JMS failures both become a CreateException, with the cause carried only
         	// in the message text.
         	throw new CreateException("Could not start up JMS components "+jmse);
        }

    }
    /**
     * init()
     * initializes the needed objects
     */
     protected void init(InitialContext ctx)throws NamingException,JMSException
     {
     	topicConnectionFactory = (TopicConnectionFactory) ctx.lookup(JMS_FACTORY);
     	topicConnection=topicConnectionFactory.createTopicConnection();
     	topicSession=topicConnection.createTopicSession(false,Session.AUTO_ACKNOWLEDGE);
     	topic=(Topic)ctx.lookup(TOPIC_NAME);
     	// The listener is set before the connection starts, so no message arrives before this bean
     	// is registered to receive it.
     	topicSubscriber=topicSession.createSubscriber(topic);
       	topicSubscriber.setMessageListener(this);
         topicConnection.start();
    }
	/**
	 * close the jms components (consumer, topic,session,connction etc.)
	 */
	protected void close()throws JMSException
	{
		// Closes in reverse order of creation: subscriber, then session, then connection.
		topicSubscriber.close();
		topicSession.close();
		topicConnection.close();
	}
	/**
	 * onMessage(Message message)
	 * implemented method from MessageListener
	 */
	public void onMessage(Message message)
	{
		// Because Exception is caught, an exception from onEventMessage is logged here and not
		// passed back to JMS.
		try
        {
				// Only ObjectMessage is handled; any other message type is logged and dropped.
				if ( message instanceof ObjectMessage ) {

		            EventMessage event = new EventObjectMessage( (ObjectMessage)message);
		            onEventMessage(event);

		        }
		        else {
		           cat.error("Invalid message type arrived!");
		        }


        }
        catch(Exception ex)
        {
        	cat.error("There is a problem to create EventMessage!",ex);
        }

	}
	/**
	 * called when an Event arrives
	 * this MUST be implemented by sub class
	 */
	 protected abstract void onEventMessage(EventMessage event);
}
