/*
 * Routes rule-update messages to their managers and sends such messages over a single-use sender
 * session. updateRules chooses the target by an exact match of the message text against four fixed
 * strings. sendEvent wraps any object and message text in an EventMessage of type
 * "event_manager_update_rules", sends it, and closes the session afterwards.
 */
package dortanor.server.events.activeevent;

import dortanor.common.events.eventmanager.MessageSenderSingleSession;
import dortanor.common.system.exceptions.DortanorEventException;
import dortanor.common.system.types.EventMessage;
import dortanor.common.system.types.events.EventContainerId;
import dortanor.server.events.messagecatalog.MessageCatalogManager;
import dortanor.server.utils.errors.ErrorMsgUtil;

import java.util.Date;

import org.apache.log4j.Category;

public final class UpdateRules {
    private static final Category cat;
    private static final int subsystem = 4;


    /**
     * Text that matches none of the four strings is ignored without error.
     */
    public static void updateRules(EventMessage eventMessage) throws DortanorEventException {
        String message = eventMessage.getMessage();
        if (message.equals("event basic rules"))
            EventBasicRulesManager.getInstance().updateEventBasicRules(eventMessage);
        else if (message.equals("event time rules"))
            EventTimeRulesManager.getInstance().updateEventTimeRules(eventMessage);
        else if (message.equals("internal id"))
            MessageCatalogManager.getInstance().updateInternalIds(eventMessage);
        else if (message.equals("message catalog"))
            MessageCatalogManager.getInstance().updateMessageCatalog(eventMessage);
    }


    public static void sendEvent(Object object, String message) throws DortanorEventException {
        Date userTime = new Date();
        EventMessage eventMessage;
        MessageSenderSingleSession messageSenderSingleSession;

        try {
            eventMessage = new EventMessage(4, "event_manager_update_rules", 0, userTime, 0, null, EventContainerId.OBJET_ID_UKNKOWN, 4, message, object, -1);
            // Assigning null here makes the variable definitely assigned, which the finally block
            // needs in order to compile. It also stays null if the sender constructor throws, and
            // close is then skipped.
            messageSenderSingleSession = null;
        } catch (Exception ex) {
            if (cat.isDebugEnabled()) {
                cat.debug(new StringBuffer().append("UpdateRules.sendEvent() Failed to construct EventMessage").append(ex).toString());
            }

            // Construction failures map to code 40102 and send failures below map to 40022, so the
            // error code shows which step failed.
            throw ErrorMsgUtil.getEventException(new StringBuffer().append("Failed to construct EventMessage ").append(ex).toString(), 40102);
        }

        try {
            messageSenderSingleSession = new MessageSenderSingleSession();
            messageSenderSingleSession.initJMSObjects(4);
            messageSenderSingleSession.send(eventMessage);
        } 
        catch (Exception ex) {
            if (cat.isDebugEnabled()) {
                cat.debug(new StringBuffer().append("UpdateRules.sendEvent() Failed to sendEvent: ").append(object).toString(), ex);
            }
            
            throw ErrorMsgUtil.getEventException(new StringBuffer().append("Failed to sendEvent: ").append(object).append(' ').append(ex).toString(), 40022);
        }
        finally {
            // Runs after success or failure, so a session opened for this one message is closed
            // once it has been created.
            if (messageSenderSingleSession != null) {
                messageSenderSingleSession.close();
            }
        }
    }

    static {
        cat = Category.getInstance(UpdateRules.class.getName());
    }
}
