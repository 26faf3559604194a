/*
 * Pairs a timestamp with another EventWrapper; both are set through init rather than a
 * constructor, so an instance can be initialised again.
 */
package dortanor.framework.server.correlation.events;

public class EventWrapper {
	private long time;
	private EventWrapper event;
	
	public void init(long time, EventWrapper event){
		this.time = time;
		this.event = event;
	}
	public EventWrapper getEvent() {
		return event;
	}
	public long getTime() {
		return time;
	}
	
}
