/*
 * Builds and sends JMS event messages that carry a set of active events, using one
 * MessageSenderMultiSession shared by the whole class and created in the static block. Callers
 * first call init to obtain session attributes, then call createEventMessage and sendMessage, and
 * finally pass the same attributes to close. Failures in creation, init and sending are logged at
 * debug level and rethrown as DortanorEventException from ErrorMsgUtil, each with its own numeric
 * code. The fixed message fields come from the static constants.
 */
package dortanor.server.events.activeevent;

import dortanor.common.events.eventmanager.MessageSenderMultiSession;
import dortanor.common.events.eventmanager.MessageSenderSessionAttr;
import dortanor.common.system.exceptions.DortanorEventException;
import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.EventMessage;
import dortanor.common.system.types.events.ActiveEvent;
import dortanor.common.system.types.events.EventContainerId;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.server.utils.errors.ErrorMsgUtil;

import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;

import org.apache.log4j.Category;

final class ActiveEventMessageSender
{

    /**
     * Every element of hashSet is cast to ActiveEvent and converted with toOSH. An element that
     * fails the cast or the conversion is logged and skipped, so the message can hold fewer
     * entries than the set, or none if the set is empty. A null set throws NullPointerException
     * before the try block.
     */
    public static EventMessage createEventMessage(String internalId, HashSet hashSet)
        throws DortanorEventException
    {
        // The timestamp is taken once, when the message is built, and not when it is sent.
        Date date = new Date();
        ObjectStateHolderVector objectSHV = new ObjectStateHolderVector();
        Iterator iterator = hashSet.iterator();
        while(iterator.hasNext())
        {
            try
            {
                objectSHV.add(((ActiveEvent)iterator.next()).toOSH());
            }
            catch(Exception exception)
            {
                cat.warn("ActiveEventMessageSender.createEventMessage() Failed to add active event");
            }
        }
        try
        {
            // The arguments reuse the constants declared below: subsystem 3, groupId 0, severity
            // 0, className "activeevent", priority 4, the unknown objectId and a null message.
            EventMessage eventmessage = new EventMessage(3, internalId, 0, date, 0, "activeevent", objectId, 4, message, objectSHV, -1);
            return eventmessage;
        }
        catch(Exception exception)
        {
            if(cat.isDebugEnabled())
                cat.debug((new StringBuffer()).append("ActiveEventMessageSender.createEventMessage() Failed to construct EventMessage").append(exception).toString());
            // Exceptions from the constructor become DortanorEventException with code 40102, with
            // the cause's text appended to the message.
            throw ErrorMsgUtil.getEventException((new StringBuffer()).append("Failed to construct EventMessage").append(exception).toString(), 40102);
        }
    }

    public static MessageSenderSessionAttr init()
        throws DortanorEventException
    {
        try
        {
            // The subsystem value 3 matches the subsystem constant. Only DortanorException is
            // converted to code 40021; other exceptions pass through unchanged.
            return messageSenderMultiSession.initJMSObjects(3, null);
        }
        catch(DortanorException exception)
        {
            if(cat.isDebugEnabled())
                cat.debug("ActiveEventMessageSender.createEventMessage() Failed to initiate the JMS!!!!", exception);
            throw ErrorMsgUtil.getEventException("Failed to initiate the JMS!!!!", 40021);
        }
    }

    public static void sendMessage(EventMessage eventmessage, MessageSenderSessionAttr messagesendersessionattr)
        throws DortanorEventException
    {
        try
        {
            // Any exception here, including one caused by a null shared sender, becomes
            // DortanorEventException with code 40022.
            messageSenderMultiSession.send(eventmessage, messagesendersessionattr);
        }
        catch(Exception exception)
        {
            if(cat.isDebugEnabled())
                cat.debug((new StringBuffer()).append("ActiveEventMessageSender.createEventMessage() Failed to send message: ").append(eventmessage).toString(), exception);
            throw ErrorMsgUtil.getEventException((new StringBuffer()).append("Failed to send message").append(exception).toString(), 40022);
        }
    }

    /**
     * Declares no checked exceptions; pass the attributes returned by init.
     */
    public static void close(MessageSenderSessionAttr messagesendersessionattr)
    {
        messageSenderMultiSession.close(messagesendersessionattr);
    }

    static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch(ClassNotFoundException classnotfoundexception)
        {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }

    private static final Category cat;
    /**
     * Stays null if the constructor in the static block fails, because that failure is only
     * logged.
     */
    private static MessageSenderMultiSession messageSenderMultiSession;
    private static final int subsystem = 3;
    private static final int groupId = 0;
    private static final int severity = 0;
    private static final String className = "activeevent";
    private static final int priority = 4;
    private static final String message = null;
    /**
     * Passed as the objectId of every message built by createEventMessage.
     */
    private static final EventContainerId objectId = EventContainerId.OBJET_ID_UKNKOWN;
    static Class activeEventMessageSenderClass;

    static 
    {
        cat = Category.getInstance((activeEventMessageSenderClass != null ? activeEventMessageSenderClass : (activeEventMessageSenderClass = loadClass("dortanor.server.events.activeevent.ActiveEventMessageSender"))).getName());
        try
        {
            messageSenderMultiSession = new MessageSenderMultiSession();
        }
        catch(Exception exception)
        {
            // The class still loads after this failure; later calls then run against a null
            // sender.
            cat.fatal("ActiveEventMessageSender.static Failed to create message sender!!!", exception);
        }
    }
}
