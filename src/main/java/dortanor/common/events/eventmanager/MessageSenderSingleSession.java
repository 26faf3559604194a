/*
 * Publishes event messages to one subsystem's JMS topic through a single session, publisher and
 * reusable object message. The base-class constructor opens the connection. initJMSObjects must
 * then run once to look up the subsystem's topic in the shared topic table and build the session,
 * publisher and message. After that, send or sendPersistent may be called repeatedly; each call
 * refills the same ObjectMessage from the event and publishes it at a priority derived from the
 * event. close tears down the publisher, the session and the connection, in that order.
 */
package dortanor.common.events.eventmanager;

import dortanor.common.system.defines.DortanorSubsystem;
import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.EventMessage;

import javax.jms.DeliveryMode;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.jms.Topic;
import javax.jms.TopicPublisher;

import org.apache.log4j.Category;

public final class MessageSenderSingleSession
    extends MessageSystemObject
{

    private static final Category cat = Category.getInstance(
        dortanor.common.events.eventmanager.MessageSenderSingleSession.class.
        getName());
    /**
     * Created once in initJMSObjects and overwritten by every send, so the instance carries one
     * message at a time; JMS sessions and their messages are meant for use by one thread.
     */
    private ObjectMessage objectMessage = null;
    private TopicPublisher topicPublisher = null;
    private int subsystem = 0;

    public MessageSenderSingleSession()
        throws DortanorException
    {
    }

    public void initJMSObjects(int _subsystem)
        throws DortanorException
    {
        subsystem = _subsystem;
        try {
            // Topics are keyed by the subsystem number as a string, e.g. subsystem 3 reads key
            // "3"; an absent key leaves topic null.
            topic = (Topic)topics.get(Integer.toString(subsystem));
            // Non-transacted session; 1 is the JMS value of Session.AUTO_ACKNOWLEDGE.
            topicSession = topicConnection.createTopicSession(false, 1);
            topicPublisher = topicSession.createPublisher(topic);
            objectMessage = topicSession.createObjectMessage();
            
            // Set only after every object above exists, so the send methods refuse to run on a
            // half-built session.
            isInit = true;
        }
        catch (Exception ex) {
            if(cat.isDebugEnabled())
                cat.debug("initJMSObjects() failed for subsystem: " + subsystem,ex);
            // close also closes the connection opened by the constructor, so after a failed init
            // this instance cannot be initialized again and a new one is needed.
            close();
            throw new DortanorException("initJMSObjects() failed for subsystem: " +
                                       subsystem + ex);
        }
    }

    public void send(EventMessage eventMessage)
        throws DortanorException
    {
        if (isInit == false) {
            if(cat.isDebugEnabled())
                cat.debug("Must call the initJMSObjects() method first");
            throw new DortanorException(
                "Must call the initJMSObjects() method first");
        }
        try {
            EventObjectMessage.fillJmsMessage(eventMessage, objectMessage);
            // JMS priorities run from 0 to 9, so the event priority is folded by remainder: 13
            // becomes 3 and 7 stays 7. Java's remainder keeps the sign, so -13 gives -3.
            int eventMessagePriority = (int) (eventMessage.getPriority() % 10);

            // Setting the publisher's default priority lets the plain publish use it; every other
            // setting stays at the publisher's defaults.
            topicPublisher.setPriority(eventMessagePriority);
            topicPublisher.publish(objectMessage);

            if(cat.isInfoEnabled())
                cat.info(DortanorSubsystem.toSubsystemName(subsystem) +
                             " send: " + eventMessage);
        }
        catch (Exception ex) {
            if(cat.isDebugEnabled())
                cat.debug("send() failed for eventMessage: " + eventMessage.toXmlString(),ex);
            throw new DortanorException("send() failed for eventMessage: " +
                                       eventMessage + ex);
        }
    }

    public void sendPersistent(EventMessage eventMessage)
        throws DortanorException
    {
        if (isInit == false) {
            if(cat.isDebugEnabled())
                cat.debug("Must call the initJMSObjects() method first");
            throw new DortanorException(
                "Must call the initJMSObjects() method first");
        }
        try {
            EventObjectMessage.fillJmsMessage(eventMessage, objectMessage);
            int eventMessagePriority = (int) (eventMessage.getPriority() % 10);

            topicPublisher.setPriority(eventMessagePriority);
            // Persistent delivery at the event's priority with no expiry, so the provider keeps the message
            // across a restart.
            topicPublisher.publish(objectMessage, DeliveryMode.PERSISTENT, eventMessagePriority, Message.DEFAULT_TIME_TO_LIVE);

            if(cat.isInfoEnabled())
                cat.info(DortanorSubsystem.toSubsystemName(subsystem) +
                             " send: " + eventMessage);
        }
        catch (Exception ex) {
            if(cat.isDebugEnabled())
                cat.debug("sendPersistent() failed for eventMessage: " + eventMessage.toXmlString(),ex);
            throw new DortanorException("sendPersistent() failed for eventMessage: " +
                                       eventMessage + ex);
        }
    }

    public void close()
    {
        // Cleared first so the send methods reject calls even if one of the closes below fails.
        isInit = false;
        try {
            // Each resource is closed in its own try, child before parent, so a failure is logged
            // and the rest are still closed.
            if (topicPublisher != null)topicPublisher.close();
        }
        catch (javax.jms.JMSException e) {
            cat.error("topicPublisher.close() failed", e);
        }

        try {
            if (topicSession != null)topicSession.close();
        }
        catch (javax.jms.JMSException e) {
            cat.error("topicSession.close() failed", e);
        }

        try {
            if (topicConnection!=null) topicConnection.close();
        }
        catch (javax.jms.JMSException e1) {
            cat.error("topicConnection.close() failed", e1);
        }
    }
}
