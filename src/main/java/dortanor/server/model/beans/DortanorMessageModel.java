package dortanor.server.model.beans;

import dortanor.common.events.eventmanager.EventObjectMessage;
import dortanor.common.system.defines.SystemParameters;
import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.EventMessage;

import javax.ejb.MessageDrivenBean;
import javax.ejb.MessageDrivenContext;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;

import org.apache.log4j.Category;

/** 
 *   DortanorMessageModel is the baseclass for sub classes
 *   that wants to recive DortanorEvents out of the Dispatcher Module
 *   By sub classing DortanorMessageModel you must implement the
 *   onEventMessage method witch will recive the messages
 *   
 *   DortanorMessageModel will only be responsible for putting the
 *   incoming message into an EventMessage object and passing it as a
 *   parameter to onEventMessage
 */
public abstract class DortanorMessageModel
	                implements MessageDrivenBean, 
	                MessageListener  
{
     static { SystemParameters.loadConfigurations(); }

    /**
     * static Category log4J
     */
    static Category cat = Category.getInstance(DortanorMessageModel.class.getName());
    /**
     * Separate category so per-message logging can be switched on without turning on the bean's
     * own logging.
     */
    static Category catJms = Category.getInstance("dortanor.common.events");

    protected MessageDrivenContext ctx=null;

    public DortanorMessageModel() {
        super();
    }
    
    public void setMessageDrivenContext(MessageDrivenContext ctx) {
          this.ctx = ctx;
    }
    
    public void ejbCreate() { 
       if(cat.isInfoEnabled()) {
          cat.info("ejbCreate called "+this.toString());            
        }

    }

    public void ejbRemove() { 
       if(cat.isInfoEnabled()) {
          cat.info("ejbRemove called "+this.toString());            
       }
    }

    /**
     * Non-object messages are logged and dropped, never passed to onEventMessage. Only
     * DortanorException is caught here, so a runtime exception from onEventMessage leaves this
     * method.
     */
    public void onMessage(Message message) {
      try{
        if ( message instanceof ObjectMessage ) {
     
              EventMessage event = new EventObjectMessage( (ObjectMessage)message);
     			// The event is logged only when debug is enabled for the category, although it is
     			// written at info level.
     			if( catJms.isDebugEnabled() ){
		            if( catJms.isInfoEnabled() )
		                catJms.info(this+" received: "+event);
			}
              onEventMessage(event);
          
        }
        else {
           cat.error("Invalid message type arrived!");
        }
                 

      } catch(DortanorException execu)
        {
            cat.error("There is a problem to create EventMessage! ",execu);
        }

    }
    /**
     * onEventMessage(EventMessage event)
     * This method is called when a new message arrives
     * It is the true implementation of the onMessage() method
     */
    protected abstract void onEventMessage(EventMessage event);
}
