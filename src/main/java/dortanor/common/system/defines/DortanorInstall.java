package dortanor.common.system.defines;

/**
 * The install info interface maintains all the install specific
 * attributes. 
 * THIS CLASS SHOULD BE UPDATED WITH THE CORRECT INSTALL INFORMATION.
 * 
 * 1 ORACLE INSTALL INFO.
 * 2 POOLS AND DATA SOURCES NAMES, USER AND PASSWORD INFO.
 * 3 WEB LOGIC INSTALL INFO.
 */
public interface DortanorInstall{
	
    //--------------------------------------------------------------------------
    // OUR DOMAIN AND SERVERS NAMES IN THE WEB LOGIC
    //--------------------------------------------------------------------------


    /**
     * Our domain name in Web Logic
     */
    static final String DOMAIN_NAME = "appdomain"; 

    /**
     * Our server name in Web Logic
     */
    static final String SERVER_NAME = "appserver";

    /**
     * Prefix to the name of the disk and JDBC stores used by the JMS server.
     */
    static final String JMS_JDBC_STORE_PREFIX_NAME = "dortanor";  

    //--------------------------------------------------------------------------
    // DB' ORACLE PARAMETERS
    //--------------------------------------------------------------------------

    /**
     * ORACLE SID under which the dortanor DB resides.
     */
    static final String ORACLE_SID = "SKAZAL"; 

    /**
     * ORACLE MACHINE NAME on which the dortanor DB resides.
     */
    static final String ORACLE_MACHINE = "localhost"; 


    /**
     * Port, user and password for the dortanor schema; together with ORACLE_SID and ORACLE_MACHINE
     * they locate and open the main database.
     */
    static final String ORACLE_PORT = "1521";
    static final String ORACLE_USER = "dortanor";
    static final String ORACLE_PASSWORD = "<ORACLE_PASSWORD>";


    /**
     * The history database has its own connection settings. It defaults to the same SID, host and
     * port as the main one, with a separate user.
     */
    static final String TIME_MACHINE_SID = "SKAZAL"; 
    static final String TIME_MACHINE_MACHINE = "localhost";
    static final String TIME_MACHINE_PORT = "1521";
    static final String TIME_MACHINE_USER = "appiloghistory";
    static final String TIME_MACHINE_PASSWORD = "<TIME_MACHINE_PASSWORD>";

    /**
     * Database type identifiers.
     */
    static final int DORTANOR_DB = 1;
	/**
	 * These identifiers pick which of the two connection sets above is meant; 1 selects the
	 * ORACLE_* values and 2 the TIME_MACHINE_* values.
	 */
	static final int HISTORY_DB = 2;

    //--------------------------------------------------------------------------
    // WORLD DATA SOURCE NAMES THAT SHOULD DEFINE IN THE BEA' WEB LOGIC APPLICATION
    //--------------------------------------------------------------------------
    static final String WORLD_POOL_NAME="dortanorPool"; 
    /**
     * Pool and data source names must match the names configured in the WebLogic application, or
     * lookups by name will not find them.
     */
    static final String WORLD_DATA_SOURCE_NAME="dortanorDataSource"; 

    /**
     * Initial and max capacity defines the number of concurrent DB connections
     * to the World DB.
     */
	static final int WORLD_INITIAL_CAPACITY = 10;
	/**
	 * The pool starts at 10 connections and grows 10 at a time up to 40, so it can grow three
	 * times (10, 20, 30, 40).
	 */
	static final int WORLD_MAX_CAPACITY = 40;
	static final int WORLD_CAPACITY_INCREMENT = 10;

    //--------------------------------------------------------------------------
    // PQL DATA SOURCE NAMES THAT SHOULD DEFINE IN THE BEA' WEB LOGIC APPLICATION
    //--------------------------------------------------------------------------
    static final String PQL_POOL_NAME="pqlPool"; 
    /**
     * PQL pool names, which must also match the WebLogic configuration.
     */
    static final String PQL_DATA_SOURCE_NAME="pqlDataSource"; 

    /**
     * Starts with 2 connections and grows by 2 up to 20, so it can grow nine times.
     */
    static final int PQL_INITIAL_CAPACITY = 2;
    static final int PQL_MAX_CAPACITY = 20;
    static final int PQL_CAPACITY_INCREMENT = 2;

    //--------------------------------------------------------------------------
    // EVENT MANAGER DATA SOURCE NAMES THAT SHOULD DEFINE IN THE BEA WEB LOGIC APPLICATION
    //--------------------------------------------------------------------------
    static final String EVENT_POOL_NAME = "eventPool";
    /**
     * Event manager pool and data source names.
     */
    static final String EVENT_DATA_SOURCE_NAME = "eventDataSource";

    /**
     * Same sizing as the PQL pool: 2, growing by 2 up to 20.
     */
    static final int EVENT_INITIAL_CAPACITY = 2;
    static final int EVENT_MAX_CAPACITY = 20;
    static final int EVENT_CAPACITY_INCREMENT = 2;

    //--------------------------------------------------------------------------
    // HISTORY MANAGER DATA SOURCE NAMES THAT SHOULD DEFINE IN THE BEA WEB LOGIC APPLICATION
    //--------------------------------------------------------------------------
    static final String HISTORY_POOL_NAME = "historyPool";
    /**
     * History manager pool and data source names.
     */
    static final String HISTORY_DATA_SOURCE_NAME = "historyDataSource";

    /**
     * Starts with only 1 connection and grows by 2, reaching 3, 5 and so on up to 19, then 20.
     */
    static final int HISTORY_INITIAL_CAPACITY = 1;
    static final int HISTORY_MAX_CAPACITY = 20;
    static final int HISTORY_CAPACITY_INCREMENT = 2;


    //--------------------------------------------------------------------------
    // DEFAULT POOL NAME,DATA SOURCE NAME that SHOULD DEFINE IN THE BEA' WEB LOGIC 
    //--------------------------------------------------------------------------
    static final String DEFAULT_POOL_NAME="dortanorPool"; 
    /**
     * These carry the same names as the World pool, so the default and World settings refer to the
     * same WebLogic pool.
     */
    static final String DEFAULT_DATA_SOURCE_NAME="dortanorDataSource"; 

    /**
     * Initial and max capacity defines the number of concurrent DB connections
     * to the default data source.
     */
    static final int DEFAULT_INITIAL_CAPACITY = 10;
    /**
     * Kept equal to the World sizing (10, grow by 10, up to 40), since both describe the same
     * pool.
     */
    static final int DEFAULT_MAX_CAPACITY = 40;
    static final int DEFAULT_CAPACITY_INCREMENT = 10;

    //--------------------------------------------------------------------------
    // WEB LOGIC PARAMETERS
    //--------------------------------------------------------------------------
    
    
    
    static final String URL = "t3://localhost:7001";
    /**
     * JNDI login settings used together with URL and INITIAL_CONTEXT_FACTORY to open a WebLogic
     * initial context.
     */
    static final String SECURITY_CREDENTIALS = "<SECURITY_CREDENTIALS>";
    static final String SECURITY_PRINCIPAL  = "system";
    static final String INITIAL_CONTEXT_FACTORY  = "weblogic.jndi.WLInitialContextFactory";

    static final String LISTEN_ADDRESS = "localhost";
    /**
     * Kept equal to the port in URL; if one changes, the other must change with it.
     */
    static final int LISTEN_PORT = 7001;
}
