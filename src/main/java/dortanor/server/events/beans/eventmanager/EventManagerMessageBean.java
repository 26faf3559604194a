package dortanor.server.events.beans.eventmanager;

import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.EventMessage;
import dortanor.server.events.activeevent.ActiveEventManager;
import dortanor.server.events.activeevent.EventBasicRulesManager;
import dortanor.server.model.beans.DortanorMessageModel;

import org.apache.log4j.Category;

/**
 * The event manager's message bean: the host hands it the messages of the world and event manager
 * topics (raw events, removed objects, rule updates), and the event rules are performed on each.
 * The active event manager takes its tables first, as in the event manager session bean.
 */
public class EventManagerMessageBean extends DortanorMessageModel {

	private static final Category cat = Category.getInstance(EventManagerMessageBean.class.getName());

	protected void onEventMessage(EventMessage event) {
		try {
			// Called only for its effect, so that the active event tables are filled before the
			// rules run on the event.
			ActiveEventManager.getInstance();
			EventBasicRulesManager.getInstance().performEventRules(event, false, null, null);
		} catch (DortanorException e) {
			// The failure is only logged and not rethrown, so onEventMessage returns normally for
			// that message.
			cat.error("Failed to perform the event rules on " + event, e);
		}
	}
}
