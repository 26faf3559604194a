/*
 * Registers one CMDB change listener for the facade's customer on start and unregisters it by its
 * ID on stop.
 */
package dortanor.server.collectors.startup;

import dortanor.server.collectors.utils.CmdbUtils;
import dortanor.server.common.cmdb.CmdbFacade;

import javax.naming.NamingException;

public class CollectorsCMDBLifecycle {

   private static CollectorsCmdbNotificationListener listener = null;
   
	public static void start() throws NamingException {
		listener = new CollectorsCmdbNotificationListener(CmdbFacade.customerID);
		CmdbUtils.registerNotificationListener(listener);		
	}
	
	public static void stop() {
		// Call only after start has succeeded; the listener field stays null until then.
		CmdbUtils.unRegisterNotificationListener(listener.getID());
	}
}
