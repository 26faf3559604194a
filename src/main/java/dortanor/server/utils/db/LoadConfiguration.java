/*
 * Command-line loader that replaces the contents of several CMDB object classes with objects read
 * from XML files. main configures log4j, takes an optional directory from the first argument and
 * loads the class model through the knowledge base listener. For each class name it then deletes
 * the existing group and bulk-creates the objects parsed from the matching XML file through
 * WorldManagerDAO. Errors for one class are printed and the loop moves on; any exception outside
 * createObjects is printed and ends the run without the success banner.
 */
package dortanor.server.utils.db;

import dortanor.common.system.exceptions.DortanorDataException;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.server.common.cmdb.CmdbFacade;
import dortanor.server.knowledgebase.KnowledgebaseCmdbListenerCorseGrain;
import dortanor.server.world.manager.WorldManagerDAO;

import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.Driver;
import java.util.Properties;

import org.apache.log4j.PropertyConfigurator;

public class LoadConfiguration {
	/**
	 * Set in main before any createObjects call, which depends on it.
	 */
	private static WorldManagerDAO worldManager     = null;
	private static String          XML_PATH         = "D:\\appilog\\PathFinder\\";
	private final static String    XML_EXT      	= ".xml";
	private static String          DB_USER      	= "dortanor";
	private static String          DB_PASS     		= "<password>";
	private static String          DB_SID       	= "skazal";	
	private static String          DB_MACHINE       = "localhost";
	private static String          DB_PORT          = "1521";

    public static void main(String[] args){    
    
    	try{    	
    		// The log4j properties resource is looked up through the Class object of the class
    		// named here, so that class must be loadable at run time.
    		PropertyConfigurator.configure((saveConfigurationClass == null ? (saveConfigurationClass = classForName("dortanor.server.utils.db.SaveConfiguration"))
							: saveConfigurationClass).getResource("/mam4j-dbcreator.properties"));

    		// The argument is used as a prefix with no separator added, so it must end with one.
    		if(args.length > 0)
    			XML_PATH = args[0];
    		   		
    		
    		// the class model, loaded from the CMDB as the server's knowledge base listener loads it
    		new KnowledgebaseCmdbListenerCorseGrain(CmdbFacade.getCustomerID()).onChanges(null);
    		worldManager    = WorldManagerDAO.getInstance();
    		
    		// Processed in this order, each class independently of the others.
    		String[] classArr	=	new String[]{"pattern","mapview","user","eventrules","eventtimerules","messagecatalog","report","serverdatarules"};
    
    		for(int i = 0;i<classArr.length;i++) 
    			createObjects(classArr[i]);
    		System.out.println("*****************************************************");
    		System.out.println("***************   finished successfully  ***********");
    		System.out.println("*****************************************************");
    	}catch(Exception e){
    		e.printStackTrace();
    	}
	}
   

    private static void createObjects(String objClass){
    	try{
    		// A removal error that is a DortanorDataException with code 10001 is ignored and
    		// creation goes ahead; any other failure skips this class entirely.
    		worldManager.removeGroup(new ObjectStateHolder(objClass,1));    		
    	}catch(Exception ex){
    		if((ex instanceof DortanorDataException) && (((DortanorDataException)ex).getErrorCode() == 10001));
    		else {
    			System.out.println("Failed to remove objects from class <" + objClass + "> " +ex);
    			return;
    		}
    	}
    	
    	try{
    		// The file name is the path prefix, the class name and ".xml" joined directly.
    		ObjectStateHolderVector objs = ObjectStateHolderVector.parseXml(new FileInputStream(XML_PATH+objClass+XML_EXT),false);
    		System.out.println("Creating " + objs.size() + " objects of <" + objClass + "> ...");

    		System.out.println ("done!");

    		worldManager.createObjectBulk(objs);		
    	}catch(Exception ex){
    		System.out.println("Failed to create objects from <" + objClass + "> " + ex);
    	}
    }
    
    
    protected static Connection getConnection(String db_sid, String db_user, String db_password,
                   String db_machine, String db_port) throws Exception{
    	    
    	    Driver myDriver = (Driver)Class.forName("oracle.jdbc.driver.OracleDriver").newInstance();
    	    
    	    Properties props2 = new Properties ();
    	    props2.put("user", db_user);
    	    props2.put("password", db_password);

    	    // Builds the same thin-driver URL form as ConnectionManager.getDirectConnection and
    	    // prints a message once connected.
    	    Connection conn = myDriver.connect("jdbc:" + "oracle:thin:@" + db_machine + ":" + db_port + ":" +db_sid, props2);
    	    System.out.println(" direct connection was successfully established! ");
    	    return conn;    	 
    	  }
    static Class saveConfigurationClass;

	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
