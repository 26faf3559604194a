package dortanor.framework.server.correlation.events;

import dortanor.common.system.types.events.RawEvent;
import dortanor.framework.server.correlation.types.CmdbIdWrapper;

/**
 * Sends correlation events to MAM or generic Event consumers.
 *
 */
public interface EventSender{
	/**
	 * Hands over a ready-made event.
	 */
	public void sendEvent(RawEvent event);
	/**
	 * Builds an event from a trigger, message, severity, source and event id.
	 */
	public void sendEvent(CmdbIdWrapper trigger, String message, int severity, String source, String eventId); 
}
