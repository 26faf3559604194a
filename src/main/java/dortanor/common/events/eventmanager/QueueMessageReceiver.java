/*
 * Base for queue receivers. initJMSObjects only records the subsystem, selector and client ID,
 * which subclasses then use to build their session and receiver and which stay available for
 * rebuilding later. close releases the receiver, the session and the connection in that order,
 * each in its own try, so one failure is logged at info level without stopping the rest.
 */
package dortanor.common.events.eventmanager;

import dortanor.common.system.exceptions.DortanorException;

import javax.jms.QueueReceiver;

import org.apache.log4j.Category;

public abstract class QueueMessageReceiver
    extends QueueMessageSystemObject
{

    private static final Category cat = Category.getInstance(
        dortanor.common.events.eventmanager.QueueMessageReceiver.class.getName());
    QueueReceiver queueReceiver = null;
    protected String clientId = null;
    protected String selector = null;
    int subsystem = 0;

    protected QueueMessageReceiver()
        throws DortanorException
    {
    }

    protected void initJMSObjects(int _subsystem, String _selector,
                                  String _clientId)
        throws DortanorException
    {
        this.subsystem = _subsystem;
        this.selector = _selector;
        // Kept in fields so a subclass can call initJMSObjects again with the same values after a
        // connection loss.
        this.clientId = _clientId;
    }
    
    public final void close()
    {
        try {
            if(queueReceiver != null) queueReceiver.close();
        }
        catch (Exception e) {
        	if(cat.isInfoEnabled())
        		cat.info("queueReceiver.close() failed",e);
        }
        
        try {
            if(queueSession != null) queueSession.close();
        }
        catch (Exception e1) {
        	if(cat.isInfoEnabled())
        		cat.info("queueSession.close() failed", e1);
        }
        
        try {
            if(queueConnection != null) queueConnection.close();
        }
        catch (Exception e2) {
        	if(cat.isInfoEnabled())
        		cat.info("queueConnection.close() failed", e2);
        }
    }
}
