/*
 * Command-line tool that unregisters one durable subscriber, given by its id as the only argument,
 * through a remote EventManagerSession bean. main checks the argument count and calls
 * removeDurableSubscriber. That method gets a bean from createEventSession, makes the unregister
 * call and removes the bean. The home interface is cached statically and looked up again after a
 * failure.
 */
package dortanor.server.events.utils;

import dortanor.common.system.exceptions.DortanorEventException;
import dortanor.common.utils.Portable;
import dortanor.server.events.beans.eventmanager.EventManagerSession;
import dortanor.server.events.beans.eventmanager.EventManagerSessionHome;

/**
 * This class removes a Durable Subscriber
 */

public final class RemoveDurableSubscriber
{
  /**
   * Null until the first successful lookup, and reset to null when creating a bean fails.
   */
  private static EventManagerSessionHome eventManagerSessionHome = null;
  
  /**
   * Returns a new session bean, retrying once with a fresh home lookup before throwing an
   * DortanorEventException with code 40085.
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
    		 // Resetting the home before the retry makes the second attempt redo the lookup
    		 // instead of reusing the home that just failed.
    		 eventManagerSessionHome = null;
    		 return createEventSession(false);
    	}
    	System.out.println("Failed to lookup for EventManagerSessionHome " + ex);
      throw new DortanorEventException("Failed to lookup for EventManagerSessionHome " + ex,
                                      40085);
    }
    return eventManagerSession;
  }
  
  
  private static final void removeDurableSubscriber(String iDurableSubscriberId) throws Exception
  {
    EventManagerSession eventManagerSession = createEventSession(true);
    eventManagerSession.unRegisterDurableSubscriber(iDurableSubscriberId);
    eventManagerSession.remove();
    System.out.println("Durable subscriber id " + iDurableSubscriberId + " was removed"); 
  }
  
  
  
  /**
   * @param args durable subscriber id
   */
  public static void main(String[] args)
  {
	if (args.length != 1){
		System.out.println("Wrong number of arguments");
		System.out.println("Usage: RemoveDurableSubscriber \"durableSubscriberId\"");
		return;
	}
	
    System.out.println("Start to removeDurableSubscriber");
    try
    {
      removeDurableSubscriber(args[0]);
    }
    catch(Exception ex)
    {
      // Only this fixed line is printed; the exception's message and stack trace are not shown.
      System.out.println("removeDurableSubscriber() failed");
    }
  }
}
