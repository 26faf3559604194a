/*
 * Command-line tool that runs one maintenance operation on the active event system through a
 * remote EventManagerSession bean. main picks the operation from the first argument. Each
 * operation method gets a bean from createEventSession, makes one call, removes the bean and
 * prints a result line. All operations share the statically cached home, which is cleared and
 * looked up again when creating a bean fails.
 */
package dortanor.server.events.utils;

import dortanor.common.system.exceptions.DortanorEventException;
import dortanor.common.utils.Portable;
import dortanor.server.events.beans.eventmanager.EventManagerSession;
import dortanor.server.events.beans.eventmanager.EventManagerSessionHome;

/**
 * This class performs the sync active event operation
 */

public final class ActiveEventHandler
{
  /**
   * Null means the next createEventSession call looks the home up by name before creating a bean.
   */
  private static EventManagerSessionHome eventManagerSessionHome = null;
  
  /**
   * Returns a new session bean. On any failure with iFirstTry true, it drops the cached home and
   * retries exactly once; the second failure is logged and rethrown as an DortanorEventException
   * with code 40085.
   */
  private static EventManagerSession createEventSession(boolean iFirstTry) throws DortanorEventException
  {
    EventManagerSession eventManagerSession = null;
    try
    {
      if (eventManagerSessionHome == null)
      {
          //Refresh home interface
          eventManagerSessionHome = (EventManagerSessionHome)Portable.lookUpEJB("dortanor/EventManagerSessionHome", 
      			EventManagerSessionHome.class);
      }
      
      // Create a new eventManagerSession bean
      eventManagerSession = 
          (EventManagerSession) eventManagerSessionHome.create();
    }
    catch(Exception ex)
    {
    	if (iFirstTry){
    		 // Clearing the home makes the retry redo the lookup, so a stale cached home is
    		 // replaced as well as a failed lookup being repeated.
    		 eventManagerSessionHome = null;
    		 return createEventSession(false);
    	}
    	System.out.println("Failed to lookup for EventManagerSessionHome " + ex);
      throw new DortanorEventException("Failed to lookup for EventManagerSessionHome " + ex,
                                      40085);
    }
    return eventManagerSession;
  }
  
  private static final void checkSyncActiveEvent() throws Exception
  {
    EventManagerSession eventManagerSession = createEventSession(true);
    eventManagerSession.checkSyncActiveEvent();
    // The bean is removed only when the operation call returns normally.
    eventManagerSession.remove();
    System.out.println("Active event system was checked successfully"); 
  }
  
  private static final void initActiveEvent() throws Exception
  {
    EventManagerSession eventManagerSession = createEventSession(true);
    int activeEventsNum = eventManagerSession.initActiveEvent();
    eventManagerSession.remove();
    System.out.println("Active event system was initiated successfully; " + activeEventsNum + " active event/s were removed"); 
  }
  
  private static final void initActiveEvent(String iInHours) throws Exception
  {
    // A non-numeric hours value throws NumberFormatException here, before any bean is created.
    int activeEventHours = Integer.parseInt(iInHours);
      
    EventManagerSession eventManagerSession = createEventSession(true);
    int activeEventsNum = eventManagerSession.initActiveEvent(activeEventHours);
    eventManagerSession.remove();
    System.out.println("Active event system was initiated (by time) successfully; " + activeEventsNum + " active event/s were removed"); 
  }
  
  private static final void saveActiveEvent() throws Exception
  {
    EventManagerSession eventManagerSession = createEventSession(true);
    eventManagerSession.saveActiveEvent();
    eventManagerSession.remove();
    System.out.println("Active events were saved properly"); 
  }
  
  
  /**
   * @param args operation name, optionally followed by the age in hours
   */
  public static void main(String[] args)
  {
      // At least one argument is required, and args[0] is read outside the try block.
      System.out.println("Start to " + args[0]);
      try
      {
        // An unknown operation name matches no branch, so nothing but the Start line is printed.
        if (args[0].equals("checkSyncActiveEvent"))
            checkSyncActiveEvent();
        else if (args[0].equals("initActiveEvent"))
        {
          // Exactly two arguments select the time-based variant, e.g. "initActiveEvent 24" passes
          // 24 hours. Any other count uses the plain variant.
          if (args.length == 2)
              initActiveEvent(args[1]);
          else
              initActiveEvent();
        }
        else if (args[0].equals("saveActiveEvent"))
            saveActiveEvent(); 
      }
      catch(Exception ex)
      {
        System.out.println("ActiveEventHandler() failed");
        ex.printStackTrace();
      }
  }
}
