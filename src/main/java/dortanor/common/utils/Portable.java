/*
 * Supplies naming contexts, remote object lookups and database connections, choosing the path by
 * runtime mode. EJB lookups go through getProcessingContext, which either reuses one local
 * InitialContext (shared with getContext) when the MamStandAlone property is set, or asks the
 * locator facade for the active server of the customer's service and builds and caches a remote
 * context per server name. Connections come from a cached DataSource with retries when running in
 * a server, or from a direct JDBC connect otherwise. The retry count and sleep interval are static
 * fields that lookUpServer may overwrite from system properties, which also changes how
 * getConnection retries.
 */
package dortanor.common.utils;

import dortanor.common.system.defines.DortanorInstall;
import dortanor.common.system.defines.SystemParameters;
import dortanor.common.system.exceptions.DortanorDataException;

import com.mercury.am.platform.controller.LocatorJMXFacade;
import com.mercury.am.platform.controller.Server;
import com.mercury.am.platform.controller.Service;
import com.mercury.am.platform.controller.ServiceDescriptor;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;
import javax.sql.DataSource;

import org.apache.log4j.Category;

public class Portable implements DortanorInstall {
	
	static Category cat = Category.getInstance(Portable.class.getName()); 
	/**
	 * Shared by lookUpServer and getConnection; defaults of 10 tries and 10000 ms mean up to about
	 * 100 seconds of sleeping before giving up.
	 */
	private static int NUMBER_OF_RETRYS = 10; 
	private static long TIME_TO_SLEEP_IN_MS = 10000;
	/**
	 * Caches DataSource objects by the name passed to getConnection, so JNDI is only queried on
	 * the first request for each name.
	 */
	private static Hashtable dataSourceTable = new Hashtable();
	/**
	 * Caches remote contexts by server name, so each processing server gets one context that is
	 * reused on later calls.
	 */
	private static Hashtable contextsHash = new Hashtable();
	private static Context _standAlonecontext = null;

	/**
	 * Lazily creates one local context and reuses it; getProcessingContext in stand-alone mode
	 * fills and reads the same field.
	 */
	public static Context getContext() throws javax.naming.NamingException {
		// it's alwayes run locaally 
		if (_standAlonecontext != null ) return _standAlonecontext;

		_standAlonecontext = new InitialContext();
		return _standAlonecontext;
	}

	public static Context getEJBContext(int customerId) throws javax.naming.NamingException {
		Context _EJBcontext = getProcessingContext(customerId);
		return _EJBcontext;
	}

	/**
	 * Returns an object for a given EJB name.
	 * 
	 * @param name :
	 *                  JNDI name of the EJB
	 * @param c :
	 *                  class interface
	 * @return the looked up object narrowed to the given class
	 */
	public static Object lookUpEJB(String name, Class c, int customerId)
			throws NamingException {
		Object objref;
		try {
		   // A failed lookup of any kind is retried exactly once; a second failure propagates to
		   // the caller.
		   objref = getEJBContext(customerId).lookup(name);
		} catch (Exception e) {
			objref = getEJBContext(customerId).lookup(name);
		}
		return PortableRemoteObject.narrow(objref, c);
	}
	
	public static Context getProcessingContext(int customerId) 
		throws NamingException {

		// Only the presence of the property matters, not its value.
		if (System.getProperty("MamStandAlone") != null) {
			if (_standAlonecontext == null) {
				_standAlonecontext = new InitialContext();
			}
			cat.info("Using local InitialContext");
			return _standAlonecontext;
		}
		Service mamService = Service.getService("ViewSys");
		ServiceDescriptor descritpor = ServiceDescriptor.getDescriptor(mamService, customerId);
		LocatorJMXFacade jmxFacade = LocatorJMXFacade.getFacade();
		Server server = jmxFacade.getActiveLocationOf(descritpor);
		// The facade gave no server on the first ask, so lookUpServer polls it again with sleeps
		// between tries.
		if (server == null) { // look up server again - just in case take 2
			server = lookUpServer(descritpor);
		}
		if (server == null) {
						throw new NamingException("Can't find active server for viewing system, customer id=" + 
					customerId);
		}
		String serverName = server.getName();
		if (cat.isDebugEnabled()) {
			cat.debug("Found processing server: " + server + ", for customer:" + customerId);
		}
		// A context already built for this server is returned as is, skipping creation of a new
		// InitialContext.
		Context context = (Context) contextsHash.get(serverName);
		if (context != null) {
			return context;
		}
		// For a server named "node1 " the trimmed name gives the provider URL "node1:1099".
		String url = serverName.trim() + ":1099";
		cat.info("Using InitialContext with url=" + url);
		Hashtable props = new Hashtable();
		props.put("java.naming.factory.initial", "org.jnp.interfaces.NamingContextFactory");
		props.put("java.naming.factory.url.pkgs", "org.jboss.naming:org.jnp.interfaces");	
		props.put("java.naming.provider.url", url);	
		context = new InitialContext(props);
		contextsHash.put(serverName, context);
		return context;
	}
	
	private static Server lookUpServer(ServiceDescriptor descritpor) {
		
		// A missing property makes parseInt throw NumberFormatException, which is swallowed, so
		// the current value of the static field is kept.
		String prop = System.getProperty("mamControllRetriesNum");
		 try{ NUMBER_OF_RETRYS = Integer.parseInt(prop);
		 }catch(NumberFormatException e){};
		
		 prop = System.getProperty("mamControllInterval");
		 try{ TIME_TO_SLEEP_IN_MS = Long.parseLong(prop);
		 }catch(NumberFormatException e){};
		 
 		int i = 0;
		// With the defaults this polls up to 10 times, sleeping 10000 ms after each miss; an
		// interrupt is logged and the loop goes on.
		while(i < NUMBER_OF_RETRYS) {
	        LocatorJMXFacade jmxFacade = LocatorJMXFacade.getFacade();
			Server server = jmxFacade.getActiveLocationOf(descritpor);
			if (server == null) {
				if (cat.isInfoEnabled()){
					cat.info("Retry num: " + i +". cant find server " + 
						descritpor + " retry in " + TIME_TO_SLEEP_IN_MS + " msec.");
				}
				try {
					Thread.sleep(TIME_TO_SLEEP_IN_MS);
				} catch (InterruptedException ie) {
					cat.error("got InterruptedException while waiting for lookUpServer ",ie);
				}
				i++;
				continue;
			} 
			if (cat.isInfoEnabled()){cat.info("found server .... " + server.getName());}
			return server;
		} 
		cat.error("couldnt find server .... " + descritpor);
		return null;
	}


	public static Connection getConnection()
		throws DortanorDataException {
			   return getConnection("dortanorDataSource");	
		}

	public static Connection getConnection(String dataSourceName)
		throws DortanorDataException {
		
		  // In a server, connections come from the named DataSource with retries; elsewhere a
		  // direct connection is opened with the default parameters.
		  if (SystemParameters.IS_IN_SERVER) {
			DataSource dataSource = getDataSource(dataSourceName);
			     int i = 0;
				 while(i < NUMBER_OF_RETRYS) {
					 try {
						  Connection conn = dataSource.getConnection();
	
						  try {
							  // Turning auto-commit off and committing at once checks that the
							  // pooled connection is alive before it is handed out.
							  if(conn.getAutoCommit()) { conn.setAutoCommit(false); }
	
							  conn.commit();
	
							  return conn;	// Connection retrieved was alive.
						  }
						  catch(SQLException ex) {
							  // The dead connection is closed before the error is rethrown to the
							  // outer catch, which logs, sleeps and retries.
							  conn.close();
	
							  throw ex;
						  }
					  }
					  catch(SQLException ex) {
				    	  cat.error("go to sleep becase connection was terminated  ... time: " + i + "code " + ex.getErrorCode(),ex);
				    	  // Only this error code triggers a pool reset before the sleep; other SQL
				    	  // errors just sleep and retry.
				    	  if (ex.getErrorCode() == 17008){
							  cat.error("try to reset the connections...");
				    		  resetConnectionPools();
				    	  }
						  try {
							  Thread.sleep(TIME_TO_SLEEP_IN_MS);
			              } 
					      catch (InterruptedException iex) {}
	    			  }
					  i++;
				 }
												
				 // Reached after every attempt failed, or at once if the retry count is zero or
				 // less.
				 cat.error("Can not get connection\tfrom the appliocation server.");
				 throw (new DortanorDataException("Can not get connection from the appliocation server. "));
		  }
		  else {
			try {
				// Any failure, including a missing driver class, is turned into the same
				// DortanorDataException.
				return getDirectConnection(SystemParameters.DEFAULT_DB_USER, SystemParameters.DEFAULT_DB_PASS,
						SystemParameters.DEFAULT_DB_SID, SystemParameters.DEFAULT_DB_HOST, SystemParameters.DEFAULT_DB_PORT);
			} catch(Exception e) {
				cat.error("Can not get connection\tfrom the appliocation server.");
				throw (new DortanorDataException("Can not get connection from the appliocation server. "));
			}
		  }

	}
    
    private static DataSource getDataSource(String dataSourceName)
        throws DortanorDataException {
        DataSource dataSource = (DataSource) dataSourceTable.get(dataSourceName);
        
        if(dataSource == null) {
            try {
                dataSource = (DataSource) getContext().lookup("java:/"+dataSourceName);
            } catch (javax.naming.NamingException e) {
            	// The same JNDI name is tried a second time before the failure is logged as fatal.
            	try{
                	dataSource = (DataSource) getContext().lookup("java:/"+dataSourceName);
            	}
	            catch(javax.naming.NamingException ne) {
	                String errMessage = "Can not get datasource <" + dataSourceName + "> from the appliocation server. ";
	
	                cat.fatal(errMessage, ne);
	                throw (new DortanorDataException(errMessage+ne.toString()));
	            }
			}

            // Only a successfully found DataSource is cached; a failure throws before this point,
            // so it is retried on the next call.
            dataSourceTable.put(dataSourceName,dataSource);
        } 
        return dataSource;
    }
	   
	public static Connection getDirectConnection(String user, String password, String sid, String hostName, String port) throws Exception
	{
		// Loads the thin JDBC driver class by name and connects without registering it in
		// DriverManager.
		Driver myDriver = (Driver)Class.forName ("oracle.jdbc.driver.OracleDriver").newInstance();	
		Properties prop = new Properties();
		prop.put("user", user);
		prop.put("password", password);
		return myDriver.connect("jdbc:oracle:thin:@" + hostName+ ":" + port + ":" + sid, prop);
	}

    public static Object lookUpEJB(String name, Class c)
		throws NamingException {
    	 // Uses the default customer id from SystemParameters to choose the processing server.
    	 return  lookUpEJB(name, c, SystemParameters.mamDefaultCustomer);
    }
	
    public static void resetConnectionPools() {
    	try {
    		System.out.println("about to reset connctions");
		    // The helper class is loaded by name, created with its no-argument constructor, and
		    // its no-argument resetConnectionPools is called.
		    Class myClass = Class.forName("dortanor.server.utils.jboss.mamstandalone.JMSHelper");
		    Class[] paramType = new Class[]{};
		    Method method = myClass.getDeclaredMethod("resetConnectionPools", paramType);
		    Object i = myClass.newInstance();
		    Object[] params = new Object[]{};
		    method.invoke(i, params);
    	}
    	catch (Exception e) {
    		e.printStackTrace();
    	}    
    }

}
