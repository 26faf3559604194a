/*
 * A graph link: two EventContainerId ends and an untyped data payload.
 */
package dortanor.common.utils;

import dortanor.common.system.types.events.EventContainerId;

public interface IGraphLink {
  public EventContainerId getEnd1();

  public EventContainerId getEnd2();

  public Object getData();
  
}
