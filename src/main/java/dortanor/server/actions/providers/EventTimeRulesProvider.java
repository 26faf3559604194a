/*
 * Activates, deactivates and lists event time rules through an event manager session. The two
 * state actions read "Rule Name" and call activateTimeRule with true or false, releasing the
 * session in a finally block. The listing action stores sorted names under "Rule Names" in the
 * caller's table.
 */
package dortanor.server.actions.providers;

import dortanor.common.system.types.job.Param;
import dortanor.common.system.types.job.ParamHashTable;
import dortanor.common.system.types.vectors.StringVector;
import dortanor.server.events.beans.eventmanager.EventManagerSession;

import org.apache.log4j.Category;

/**
 * Provider for actions on event time rules.
 * 
 */
public final class EventTimeRulesProvider extends DortanorProvider
{

  private static final Category cat = Category.getInstance(EventTimeRulesProvider.class.getName());

  /**
   * Action to expose the -activateTimeRule- command.
   */
  public static final ParamHashTable activateTimeRule(ParamHashTable params) throws Exception
  {
    Param p = params.getParamByName("Rule Name");
    String name = (String) p.getValue();
    EventManagerSession eventMgr = createEventSession(true);
    try
    {
      // One session method handles both directions: true activates, and deactivateTimeRule passes
      // false for the same name.
      eventMgr.activateTimeRule(name, true);
    }
    finally
    {
      eventMgr.remove();
    }
    return params;
  }

  /**
   * Action to expose the -deactivateTimeRule- command.
   */
  public static final ParamHashTable deactivateTimeRule(ParamHashTable params) throws Exception
  {
    Param p = params.getParamByName("Rule Name");
    String name = (String) p.getValue();
    EventManagerSession eventMgr = createEventSession(true);
    try
    {
      eventMgr.activateTimeRule(name, false);
    }
    finally
    {
      eventMgr.remove();
    }
    return params;
  }

  /**
   * Action to expose -getTimeRules- command.
   */
  public static final ParamHashTable getRuleNames(ParamHashTable params) throws Exception
  {
    EventManagerSession eventMgr = createEventSession(true);
    StringVector names = eventMgr.getTimeRuleNames();
    eventMgr.remove();
    // Sorting happens after the session is removed, so the returned list is in StringVector sort
    // order rather than the order the session gave.
    names.sort();
    Param p = new Param("Rule Names");
    p.setValue(names);
    params.put(p);
    return params;
  }

}
