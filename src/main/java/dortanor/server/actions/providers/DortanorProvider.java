/*
 * Base class that hands out EJB sessions to the action providers. Each protected factory looks up
 * its home interface by JNDI name through Portable.lookUpEJB on first use, caches it in a static
 * field shared by all subclasses, and calls create() on it. When the lookup or create throws an
 * Exception and firstTime is true, the cached home is cleared and the method calls itself once
 * with false, so the home is fetched again. A second failure is reported and rethrown to the
 * caller.
 */
package dortanor.server.actions.providers;

import dortanor.common.utils.Portable;
import dortanor.server.collectors.beans.utilities.CollectorsUtilitiesSession;
import dortanor.server.collectors.beans.utilities.CollectorsUtilitiesSessionHome;
import dortanor.server.correlation.beans.correlationmanager.CorrelationManagerSession;
import dortanor.server.correlation.beans.correlationmanager.CorrelationManagerSessionHome;
import dortanor.server.events.beans.eventmanager.EventManagerSession;
import dortanor.server.events.beans.eventmanager.EventManagerSessionHome;
import dortanor.server.logicalobjects.beans.logicalobjectmanager.LogicalObjectManagerSession;
import dortanor.server.logicalobjects.beans.logicalobjectmanager.LogicalObjectManagerSessionHome;
import dortanor.server.mapserver.beans.usermanager.UserManagerSession;
import dortanor.server.mapserver.beans.usermanager.UserManagerSessionHome;
import dortanor.server.mapserver.beans.webmap.WebMapSession;
import dortanor.server.mapserver.beans.webmap.WebMapSessionHome;
import dortanor.server.world.manager.beans.manager.WorldManagerSession;
import dortanor.server.world.manager.beans.manager.WorldManagerSessionHome;
import dortanor.server.world.pql.beans.pqlmanager.PQLManagerSession;
import dortanor.server.world.pql.beans.pqlmanager.PQLManagerSessionHome;
import dortanor.server.world.report.beans.report.ReportSession;
import dortanor.server.world.report.beans.report.ReportSessionHome;

import org.apache.log4j.Category;

/**
 * Subclasses call the protected factories from their static action methods; the class holds only
 * static state.
 */
public class DortanorProvider
{
	static Class dortanorProviderClass;
	/**
	 * Logger for the factories' failure messages; the Class object is resolved by name once and
	 * kept in dortanorProviderClass.
	 */
	private static final Category cat = Category.getInstance(((dortanorProviderClass == null) ? (dortanorProviderClass = classForName("dortanor.server.actions.providers.DortanorProvider")) : dortanorProviderClass).getName());
	
	/**
	 * Cached home interfaces, null until the first successful lookup and set back to null when a
	 * first attempt fails; being static, one cache serves every subclass.
	 */
	private static CollectorsUtilitiesSessionHome collectorsUtilitiesSessionHome;
	private static CorrelationManagerSessionHome correlationManagerSessionHome;
	private static EventManagerSessionHome eventManagerSessionHome;
	private static LogicalObjectManagerSessionHome logicalObjectManagerSessionHome;
	private static PQLManagerSessionHome pqlManagerSessionHome;
	private static ReportSessionHome reportSessionHome;
	private static WebMapSessionHome webMapSessionHome;
	private static WorldManagerSessionHome worldManagerSessionHome;
    private static UserManagerSessionHome userManagerSessionHome;

    //Class loading
    static Class collectorsUtilitiesSessionHomeClass;
    /**
     * Class objects passed to lookUpEJB as the expected home type, each resolved by name on first
     * need and then reused.
     */
    static Class correlationManagerSessionHomeClass;
    static Class eventManagerSessionHomeClass;
    static Class logicalObjectManagerSessionHomeClass;
    static Class pqlManagerSessionHomeClass;
    static Class reportSessionHomeClass;
    static Class webMapSessionHomeClass;
    static Class worldManagerSessionHomeClass;
    static Class userManagerSessionHomeClass;


    protected static CollectorsUtilitiesSession createCollectorsUtilitiesSession(boolean firstTime) throws Exception
	{
		try
		{
			// The lookup runs only when no home is cached, so after the first success each call
			// costs only create().
			if (collectorsUtilitiesSessionHome == null)
				collectorsUtilitiesSessionHome = (CollectorsUtilitiesSessionHome) Portable.lookUpEJB("dortanor/CollectorsUtilitiesSessionHome", collectorsUtilitiesSessionHomeClass == null ? (collectorsUtilitiesSessionHomeClass = classForName("dortanor.server.collectors.beans.utilities.CollectorsUtilitiesSessionHome")) : collectorsUtilitiesSessionHomeClass);

			return collectorsUtilitiesSessionHome.create();
		}
		catch (Exception ex)
		{
			// On the first failure the home is dropped and the whole lookup-and-create is retried;
			// the recursive call passes false, so at most two attempts are made and the second
			// exception propagates.
			if (firstTime)
			{
				collectorsUtilitiesSessionHome = null;
				return createCollectorsUtilitiesSession(false);
			}
			// The message is written only when debug logging is on; the exception is rethrown
			// either way.
			if (cat.isDebugEnabled())
				cat.debug("DortanorProvider.createCollectorsUtilitiesSession() Failed to lookup for CollectorsUtilitiesSessionHome", ex);
				
			throw ex;
		}
	}

	protected static CorrelationManagerSession createCorrelationSession(boolean firstTime) throws Exception
	{
		try
		{
			if (correlationManagerSessionHome == null)
				correlationManagerSessionHome = (CorrelationManagerSessionHome) Portable.lookUpEJB("dortanor/CorrelationManagerSessionHome", correlationManagerSessionHomeClass == null ? (correlationManagerSessionHomeClass = classForName("dortanor.server.correlation.beans.correlationmanager.CorrelationManagerSessionHome")) : correlationManagerSessionHomeClass);

			return correlationManagerSessionHome.create();
		}
		catch (Exception ex)
		{
			// Same single-retry scheme: clear the cached home, then try once more with firstTime
			// false.
			if (firstTime)
			{
				correlationManagerSessionHome = null;
				return createCorrelationSession(false);
			}

			if (cat.isDebugEnabled())
				cat.debug("DortanorProvider.createCorrelationSession() Failed to lookup for CorrelationManagerSessionHome", ex);
				
			throw ex;
		}
	}

	protected static EventManagerSession createEventSession(boolean firstTime) throws Exception
	{
		try
		{
			if (eventManagerSessionHome == null)
				eventManagerSessionHome = (EventManagerSessionHome) Portable.lookUpEJB("dortanor/EventManagerSessionHome", eventManagerSessionHomeClass == null ? (eventManagerSessionHomeClass = classForName("dortanor.server.events.beans.eventmanager.EventManagerSessionHome")) : eventManagerSessionHomeClass);

			return eventManagerSessionHome.create();
		}
		catch (Exception ex)
		{
			if (firstTime)
			{
				eventManagerSessionHome = null;
				return createEventSession(false);
			}

			// Here the second failure is printed to standard output whatever the logging level,
			// before the exception is rethrown.
			System.out.println("Failed to lookup for EventManagerSessionHome " + ex);
			throw ex;
		}
	}

	protected static LogicalObjectManagerSession createLogicalObjectSession(boolean firstTime) throws Exception
	{
		try
		{
			if (logicalObjectManagerSessionHome == null)
				logicalObjectManagerSessionHome = (LogicalObjectManagerSessionHome) Portable.lookUpEJB("dortanor/LogicalObjectManagerSessionHome", logicalObjectManagerSessionHomeClass == null ? (logicalObjectManagerSessionHomeClass = classForName("dortanor.server.logicalobjects.beans.logicalobjectmanager.LogicalObjectManagerSessionHome")) : logicalObjectManagerSessionHomeClass);

			return logicalObjectManagerSessionHome.create();
		}
		catch (Exception ex)
		{
			if (firstTime)
			{
				logicalObjectManagerSessionHome = null;
				return createLogicalObjectSession(false);
			}

			// As in createEventSession, the second failure goes to standard output rather than the
			// logger.
			System.out.println("Failed to lookup for LogicalObjectManagerSessionHome " + ex);
			throw ex;
		}
	}

	protected static PQLManagerSession createPqlSession(boolean firstTime) throws Exception
	{
		try
		{
			if (pqlManagerSessionHome == null)
				pqlManagerSessionHome = (PQLManagerSessionHome) Portable.lookUpEJB("dortanor/PQLManagerSessionHome", pqlManagerSessionHomeClass == null ? (pqlManagerSessionHomeClass = classForName("dortanor.server.world.pql.beans.pqlmanager.PQLManagerSessionHome")) : pqlManagerSessionHomeClass);

			return pqlManagerSessionHome.create();
		}
		catch (Exception ex)
		{
			if (firstTime)
			{
				pqlManagerSessionHome = null;
				return createPqlSession(false);
			}

			if (cat.isDebugEnabled())
				cat.debug("DortanorProvider.createPqlSession() Failed to lookup for PQLManagerSessionHome", ex);
				
			throw ex;
		}
	}

	protected static ReportSession createReportSession(boolean firstTime) throws Exception
	{
		try
		{
			if (reportSessionHome == null)
				reportSessionHome = (ReportSessionHome) Portable.lookUpEJB("dortanor/ReportSessionHome", reportSessionHomeClass == null ? (reportSessionHomeClass = classForName("dortanor.server.world.report.beans.report.ReportSessionHome")) : reportSessionHomeClass);

			return reportSessionHome.create();
		}
		catch (Exception ex)
		{
			if (firstTime)
			{
				reportSessionHome = null;
				return createReportSession(false);
			}

			if (cat.isDebugEnabled())
				cat.debug("DortanorProvider.createReportSession() Failed to lookup for ReportSessionHome", ex);
			throw ex;
		}
	}

	protected static WebMapSession createWebMapSession(boolean firstTime) throws Exception
	{
		try
		{
			if (webMapSessionHome == null)
				webMapSessionHome = (WebMapSessionHome) Portable.lookUpEJB("dortanor/WebMapSessionHome", webMapSessionHomeClass == null ? (webMapSessionHomeClass = classForName("dortanor.server.mapserver.beans.webmap.WebMapSessionHome")) : webMapSessionHomeClass);

			return webMapSessionHome.create();
		}
		catch (Exception ex)
		{
			if (firstTime)
			{
				webMapSessionHome = null;
				return createWebMapSession(false);
			}

			if (cat.isDebugEnabled())
				cat.debug("DortanorProvider.createWebMapSession() Failed to lookup for WebMapSessionHome", ex);
			throw ex;
		}
	}

	protected static WorldManagerSession createWorldSession(boolean firstTime) throws Exception
	{
		try
		{
			if (worldManagerSessionHome == null)
				worldManagerSessionHome = (WorldManagerSessionHome) Portable.lookUpEJB("dortanor/WorldManagerSessionHome", worldManagerSessionHomeClass == null ? (worldManagerSessionHomeClass = classForName("dortanor.server.world.manager.beans.manager.WorldManagerSessionHome")) : worldManagerSessionHomeClass);

			return worldManagerSessionHome.create();
		}
		catch (Exception ex)
		{
			if (firstTime)
			{
				worldManagerSessionHome = null;
				return createWorldSession(false);
			}

			if (cat.isDebugEnabled())
				cat.debug("DortanorProvider.createWorldSession() Failed to lookup for WorldManagerSessionHome", ex);
			throw ex;
		}
	}
	
	/**
	 *  Creates and returns an instance of UserManagerSession.
	 *  @param userName name of the user for whom to create the manager
	 */
	protected static UserManagerSession createUserManagerSession(String userName) throws Exception
	{
		// Public entry point that starts the retry sequence with firstTime set to true.
		return createUserManagerSession(userName, true);
	}

 	/**
 	 * Same single-retry scheme as the other factories, except that the user name is passed to
 	 * create() on each attempt, so the retry builds the session for the same user.
 	 */
 	private static UserManagerSession createUserManagerSession(String userName, boolean firstTime) throws Exception
	{
		try
		{
			if (userManagerSessionHome == null)
				userManagerSessionHome = (UserManagerSessionHome) Portable.lookUpEJB("dortanor/UserManagerSessionHome", userManagerSessionHomeClass == null ? (userManagerSessionHomeClass = classForName("dortanor.server.mapserver.beans.usermanager.UserManagerSessionHome")) : userManagerSessionHomeClass);
			
			return userManagerSessionHome.create(userName);
		}
		catch (Exception ex)
		{
			if (firstTime)
			{
				userManagerSessionHome = null;
				return createUserManagerSession(userName, false);
			}

			if (cat.isDebugEnabled())
				cat.debug("DortanorProvider.createUserManagerSession() Failed to lookup for UserManagerSessionHome", ex);
			throw ex;
		}
	}
		
    // Class loading
	static Class classForName(String className)
	{
		try
		{
			return Class.forName(className);
		}
		catch (ClassNotFoundException ex)
		{
			// NoClassDefFoundError is an Error, not an Exception, so the factories' catch blocks
			// don't catch it: a missing home class escapes at once, with no retry and no logging.
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}
}
