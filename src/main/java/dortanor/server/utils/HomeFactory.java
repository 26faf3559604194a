/*
 * Hands out EJB home interfaces for five server session beans, looking each up through
 * Portable.lookUpEJB on its first request and caching it in a static field. On a NamingException
 * the getter logs a fatal message and returns null, and because the field stays null, the next
 * call tries the lookup again. The correlation and raw-events getters repeat the lookup until it
 * returns a non-null home; the other three try once per call. The fields are read and written
 * without locking, so concurrent first calls can each perform a lookup.
 */
package dortanor.server.utils;

import dortanor.common.utils.Portable;
import dortanor.server.collectors.beans.utilities.CollectorsUtilitiesSessionHome;
import dortanor.server.correlation.beans.correlationmanager.CorrelationManagerSessionHome;
import dortanor.server.events.beans.eventmanager.EventManagerSessionHome;
import dortanor.server.world.manager.beans.rawevents.RawEventsSessionHome;
import dortanor.server.world.pql.beans.pqlmanager.PQLManagerSessionHome;

import javax.naming.NamingException;

import org.apache.log4j.Category;

public class HomeFactory
{
    /**
     * Log4j category that receives the fatal messages for failed lookups.
     */
    protected static Category cat = Category.getInstance(
		dortanor.server.utils.HomeFactory.class.getName());

    /**
     * Each cached home stays null until its first successful lookup and is never reset afterwards.
     */
    private static CorrelationManagerSessionHome correlationHome = null; 
    private static EventManagerSessionHome eventHome = null; 
	private static RawEventsSessionHome rawEventsHome = null; 
	private static PQLManagerSessionHome pqlHome = null; 
	private static CollectorsUtilitiesSessionHome collectorsUtilitiesHome = null; 
	public static CorrelationManagerSessionHome getCorrelationManagerSessionHome()
    {
	    if(correlationHome == null)
	    {
		try 
		{
		        // Repeats the lookup while it yields null; only a NamingException leaves the loop
		        // without a home.
		        while(correlationHome == null)
	                     correlationHome = (CorrelationManagerSessionHome)
		            Portable.lookUpEJB("dortanor/CorrelationManagerSessionHome",
			    		     CorrelationManagerSessionHome.class);
	    }
        catch(NamingException e)
        {
            // After the failure is logged, the method returns null.
            cat.fatal("cant find dortanor/CorrelationManagerSessionHome.", e);
        }
	    }
	    return(correlationHome);
    }
    
    public static EventManagerSessionHome getEventManagerSessionHome()
    {
	    if(eventHome == null)
	    {
		try 
		{
	            // Single lookup attempt; a null result is cached as null, so the next call looks
	            // the home up again.
	            eventHome = (EventManagerSessionHome)
		        Portable.lookUpEJB("dortanor/EventManagerSessionHome",
			    		             EventManagerSessionHome.class);
	        }
        catch(NamingException e)
        {
            cat.fatal("cant find dortanor/EventManagerSessionHome.", e);
        }
	    }
	    return(eventHome);
    }
    
    public static RawEventsSessionHome getRawEventsSessionHome()
    {
	    if(rawEventsHome == null)
	    {
		try 
		{
		        // Repeats the lookup until a non-null home is returned, the same as for the
		        // correlation home.
		        while(rawEventsHome == null)
	    		     rawEventsHome = (RawEventsSessionHome)
		            Portable.lookUpEJB("dortanor/RawEventsSessionHome",
			    				     RawEventsSessionHome.class);
	    }
        catch(NamingException e)
        {
            cat.fatal("cant find dortanor/RawEventsSessionHome.", e);
        }
	    }
	    return(rawEventsHome);
    }
    
    public static PQLManagerSessionHome getPQLManagerSessionHome()
    {
	    if(pqlHome == null)
	    {
		try 
		{
	            pqlHome = (PQLManagerSessionHome)
	        	   Portable.lookUpEJB("dortanor/PQLManagerSessionHome",
			            PQLManagerSessionHome.class);
	        }
            catch(NamingException e)
            {
                cat.fatal("cant find dortanor/PQLManagerSessionHome.", e);
            }
	    }
	    return(pqlHome);
    }
    
    public static CollectorsUtilitiesSessionHome getCollectorsUtilitiesSessionHome()
    {
	    if(collectorsUtilitiesHome == null)
	    {
		try 
		{
	            collectorsUtilitiesHome = (CollectorsUtilitiesSessionHome)
		            Portable.lookUpEJB("dortanor/CollectorsUtilitiesSessionHome",
			    		             CollectorsUtilitiesSessionHome.class);
	        }
       catch(NamingException e)
       {
           cat.fatal("cant find dortanor/CollectorsUtilitiesSessionHome.", e);
       }
	    }
	    return(collectorsUtilitiesHome);
    }
}
