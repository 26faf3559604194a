package dortanor.server.actions.providers;

import dortanor.common.system.types.job.ParamHashTable;
import dortanor.server.events.beans.eventmanager.EventManagerSession;

import org.apache.log4j.Category;

/**
 * Provider for actions not belonging in other providers.
 * 
 */
public final class MiscellaneousProvider extends DortanorProvider
{

  private static final Category cat = Category.getInstance(MiscellaneousProvider.class.getName());

  /**
   * Action to expose the -sendMail- command.
   */
  public static final ParamHashTable sendMail(ParamHashTable params) throws Exception
  {
    // The whole parameter table is forwarded; the mail fields are read by the event manager, not
    // here.
    EventManagerSession eventMgr = createEventSession(true);
    eventMgr.sendMail(params);
    eventMgr.remove();
    return params;
  }

  /**
   * Action to expose the -execute- command.
   */
  public static final ParamHashTable execute(ParamHashTable params) throws Exception
  {
    // Parameters go through unchanged to the event manager's execute, and the same table is
    // returned.
    EventManagerSession eventMgr = createEventSession(true);
    eventMgr.execute(params);
    eventMgr.remove();
    return params;
  }

}
