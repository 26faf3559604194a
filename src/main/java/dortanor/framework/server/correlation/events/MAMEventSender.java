/*
 * Abstract EventSender that puts each RawEvent passed to it onto a private WaitFreeQueue and
 * leaves init to subclasses. Its trigger-based overload picks an EventContainerId from the
 * affected wrapper and builds a "correlation" RawEvent from the current time, eventId, source,
 * message and severity.
 */
package dortanor.framework.server.correlation.events;

import EDU.oswego.cs.dl.util.concurrent.WaitFreeQueue;

import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.events.EventContainerId;
import dortanor.common.system.types.events.RawEvent;
import dortanor.framework.server.correlation.types.CmdbIdWrapper;

import java.util.Date;

/**
 * Sends correlation events to MAM or generic Event consumers.
 *
 */
public abstract class MAMEventSender implements EventSender{
	private long interval;
	private long maxChunkSize;
	private WaitFreeQueue queue = new WaitFreeQueue();
	
	protected abstract void init();
	
	public void sendEvent(RawEvent event){
		try {
			queue.put(event);
		} catch (InterruptedException e) {
		}
	}
	/**
	 * Takes an extra affected argument, so it overloads the interface's five-argument method
	 * instead of implementing it; since the class is abstract, that method is left to subclasses.
	 */
	public void sendEvent(CmdbIdWrapper trigger, CmdbIdWrapper affected, String message, int severity, String source, String eventId){
		EventContainerId id;
		// affected must be non-null, and it selects a link-based id when it wraps a link and an
		// object-based id otherwise.
		if(affected.isLink())
			id = EventContainerId.Factory.restoreFromLinkId(affected.getLinkId());
		else
			id = EventContainerId.Factory.restoreFromObjectId(affected.getObjectId());
		
		try {
			RawEvent event = new RawEvent(id, new Date(), eventId, "correlation", source, "", 1, "", new Date(), severity, message, true, "", severity, eventId);
		} catch (DortanorException e) {
			e.printStackTrace();
		}
	}
}
