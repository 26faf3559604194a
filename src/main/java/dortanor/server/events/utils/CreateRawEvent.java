/*
 * Command-line tool that builds one RawEvent from nine arguments and stores it through a remote
 * WorldManagerSession bean. main checks the argument count. createRawEvent parses the values in
 * order into a RawEvent and passes its toOSH form to createObject. createWorldManagerSession
 * supplies the bean from a cached static home, clearing the cache and retrying once if the lookup
 * or the create fails.
 */
package dortanor.server.events.utils;

import dortanor.common.system.exceptions.DortanorEventException;
import dortanor.common.system.types.events.EventContainerId;
import dortanor.common.system.types.events.RawEvent;
import dortanor.common.utils.Portable;
import dortanor.server.world.manager.beans.manager.WorldManagerSession;
import dortanor.server.world.manager.beans.manager.WorldManagerSessionHome;

import java.util.Date;

/**
 * This class creates a raw event
 */

public final class CreateRawEvent
{
  /**
   * Home shared by all calls in this process; null forces a lookup on the next session request.
   */
  private static WorldManagerSessionHome worldManagerSessionHome = null;
  
  private static WorldManagerSession createWorldManagerSession(boolean iFirstTry) throws DortanorEventException
  {
    WorldManagerSession worldManagerSession = null;
    try
    {
      if (worldManagerSessionHome == null)
      {
          //Refresh home interface
    	  worldManagerSessionHome = (WorldManagerSessionHome)Portable.lookUpEJB("dortanor/WorldManagerSessionHome", 
    			  WorldManagerSessionHome.class);
      }
      
      // Create a new worldManagerSession bean for this operation. 
      worldManagerSession = 
    	  (WorldManagerSession) worldManagerSessionHome.create();
    }
    catch(Exception ex)
    {
    	// With iFirstTry false the recursive call cannot retry again, so a second failure ends in
    	// a DortanorEventException with code 40085.
    	if (iFirstTry){
    		worldManagerSessionHome = null;
    		return createWorldManagerSession(false);
    	}
    	System.out.println("Failed to lookup for WorldManagerSessionHome " + ex);
    	throw new DortanorEventException("Failed to lookup for WorldManagerSessionHome " + ex,
                                      40085);
    }
    return worldManagerSession;
  }
  
  
  private static final void createRawEvent(String[] param) throws Exception
  {
	String cIds;
	EventContainerId cId;
	// i walks the arguments in the order main's javadoc lists them and ends at index 8 for the
	// message, so reordering the reads here changes the argument contract.
	int i = 0;
	cIds = param[i++];
	// Boolean.valueOf yields true only for "true" ignoring case; any other text gives false.
	boolean isObjectId = Boolean.valueOf(param[i++]).booleanValue();
	cId = EventContainerId.Factory.restoreId(cIds, isObjectId);
	String className = param[i++];
	String internalId = param[i++];
	String cmdbId = param[i++];
	String category = param[i++];
	String eventId = param[i++];
	// A non-integer severity throws NumberFormatException, which main prints as a stack trace.
	int severity = Integer.parseInt(param[i++]);
	String message = param[i];
	RawEvent re = new RawEvent(cId, internalId, cmdbId, category, eventId, 1, className,
			new java.util.Date(), severity, message); 
	WorldManagerSession worldManagerSession = createWorldManagerSession(true);
	worldManagerSession.createObject(re.toOSH());
    worldManagerSession.remove();
    System.out.println("Successfully create raw event"); 
  }
  
  
  /**
   * @param args objectId, objectIdType, className, internalId, origin, category, type, severity, message
   */
  public static void main(String[] args)
  {
	  if (args.length != 9){
		  System.out.println("Wrong number of arguments");
		  System.out.println("Usage: CreateRawEvent \"objectId(int),objectIdType(boolean),className(str),internalId(str),origin(str),category(str),type(str),severity(int),message(str)\"");
		  return;
	  }
      System.out.println("Start to createRawEvent");
      try
      {
    	  createRawEvent(args);
      }
      catch(Exception ex)
      {
    	  ex.printStackTrace();
      }
  }
}
