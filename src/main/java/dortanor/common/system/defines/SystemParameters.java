/*
 * Holds the program's runtime settings as public static fields that other code reads directly,
 * each starting with a built-in default. loadConfigurations reads dortanorConfig.properties and
 * jndi.properties through this class's class loader and overwrites fields from matching keys. It
 * also derives the collector directory tree from where the config file sits, shifts the JVM
 * default time zone and reconfigures log4j. A static loaded flag turns repeated calls into no-ops
 * until forceLoadConfigurations clears it. Each lookup uses the field's current value as its
 * default, so a reload keeps earlier values for keys that are absent.
 */
package dortanor.common.system.defines;

import java.io.File;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.util.Properties;
import java.util.TimeZone;

import org.apache.log4j.PropertyConfigurator;

/**
 * Every member is static, so one set of values is shared by all code loaded through the same class
 * loader. The instance created in main carries no state of its own.
 */
public class SystemParameters {

	public static boolean SERVER_IS_UP = false;
	public static boolean IS_IN_SERVER = false;
	public static boolean IS_IN_CLUSTER = false;
	/**
	 * Read from "dortanor.mamDefaultCustomer" with a literal default of "1" rather than the
	 * current value. A reload without that key therefore resets it to 1 even if an earlier load
	 * set something else.
	 */
	public static int mamDefaultCustomer = 1;

	/*============================= Begin GENERAL Parameters =============================*/
	public static int KEY_TIME_ZONE_OFFSET = 0;

	/**
	 * Resource name looked up on the class loader at the end of loadConfigurations and handed to
	 * log4j's PropertyConfigurator.
	 */
	public static String LOG4J_CONFIGURATION_FILE_NAME = "";

	public static String DBCREATOR_VALID_LINKS = "";

	/**
	 * Kept as the raw property text; parsing is left to whoever reads it.
	 */
	public static String KEY_MESSAGE_DISPATCHER_TIMEOUT = "";

	public static boolean CHECK_OBJECT_UNIQUE = true;

	/**
	 * Sets the limit of number of events in the hash table of a compressed event object
	 */
	public static int ACTIVE_EVENT_HASH_TABLE_LIMIT = 10000;

	/**
	 * Sets the size of the container cache
	 */
	public static int CONTAINER_CACHE_SIZE = 10000;
	/**
	 * Sets the maximum number of events in a bulk send to the compressed event table
	 */
	public static int ACTIVE_EVENT_BULK_SIZE = 300;

	/**
	 * Sets the maximum time between two bulk sends to the compressed event table
	 */
	public static int ACTIVE_EVENT_BULK_TIME = 60;

	public static String MAIL_SERVER = "";

	public static String MAIL_FROM = "";

	public static int TRAP_PORT = 61;

	public static String ENTERPRISE_OID = "";

	public static boolean LOG_ACTION = false;

	public static String RULES_PACKAGE_NAME = "Rules.zip";

	public static boolean FILTER_CORRELATION = true;

        /**
         * Taken from the JVM's "file.separator" property when the class initializes, and used to
         * join every collector directory built in loadConfigurations.
         */
        public static String FILE_SEPARATOR = System.getProperty("file.separator");
		
	public static String WORLD_TOPIC_LIMIT = "";

	public static String DURATION_UNITS = "minute";

	public static String XML_DEFAULT_ENCODING = "UTF-8";

    public static String GUI_RESOURCE_PATH = "c:\\";

	/*============================ End GENERAL Parameters ==============================*/

	public static String KEY_JMS_TOPIC_CONNECTION_FACTORY_JNDI_NAME = "";

	/*============================ Begin discovery Parameters =============================*/

	public static String KEY_COLLECTORS_BASE_DIR = "";

	public static String KEY_COLLECTORS_SERVER_DIR = "";

	public static String KEY_COLLECTORS_PATTERNS_TEMPLATES_DIR = "";
	public static String KEY_COLLECTORS_PATTERNS_DIR = "";	
	
	public static String KEY_COLLECTORS_SERVER_DATA_DIR = "";

	public static String KEY_COLLECTORS_SERVICES_JARS_DIR = "";

	public static String KEY_COLLECTORS_PQL_TRIGGER_FILES_DIR = "";

	/**
	 * The collector retry and task values stay strings here, copied unparsed from the properties
	 * file.
	 */
	public static String KEY_COLLECTORS_RETRY_TIMES = "";

	public static String KEY_COLLECTORS_RETRY_DELAY_SECONDS = "";

	public static String KEY_COLLECTORS_MAX_TASKS_PER_JMS_MESSAGE = "";

	public static String KEY_COLLECTORS_NOT_DELETE_LIMITED_TASKS = "";

	public static String KEY_COLLECTORS_DEFAULT_DOMAIN = "";

	public static String KEY_DOMAIN_SEARCH_ATTRIBUTES = "";

	/*============================= End discovery Parameters =============================*/

	/*============================= Begin PQL Parameters =============================*/

	public static int KEY_PQL_MIN_EVENTS_TIME_OUT_PRL = 30000;

	public static int KEY_PQL_MAX_EVENTS_TIME_OUT_PRL = 60000;

	public static int KEY_PQL_MAX_EVENTS_NUMBER_PRL = 1000;

	public static int KEY_PQL_MIN_EVENTS_NUMBER_PRL = 5;

	public static int KEY_PQL_MIN_EVENTS_FREQ_PRL = 5000;

	public static int KEY_PQL_MAX_EVENTS_FREQ_PRL = 60000;
	
	/** Max number of triggered events to process in incremental run (low priority pattern) */
	public static int KEY_PQL_MAX_INC_EVENTS_PRL = 20;
	
	
	public static int KEY_PQL_MIN_EVENTS_TIME_OUT_PRM = 30000;

	public static int KEY_PQL_MAX_EVENTS_TIME_OUT_PRM = 60000;

	public static int KEY_PQL_MAX_EVENTS_NUMBER_PRM = 1000;

	public static int KEY_PQL_MIN_EVENTS_NUMBER_PRM = 5;

	public static int KEY_PQL_MIN_EVENTS_FREQ_PRM = 5000;

	public static int KEY_PQL_MAX_EVENTS_FREQ_PRM = 60000;

	/** Max number of triggered events to process in incremental run (medium priority pattern) */
	public static int KEY_PQL_MAX_INC_EVENTS_PRM = 40;
	
	
	public static int KEY_PQL_MIN_EVENTS_TIME_OUT_PRH = 30000;

	public static int KEY_PQL_MAX_EVENTS_TIME_OUT_PRH = 60000;

	public static int KEY_PQL_MAX_EVENTS_NUMBER_PRH = 1000;

	public static int KEY_PQL_MIN_EVENTS_NUMBER_PRH = 5;

	public static int KEY_PQL_MIN_EVENTS_FREQ_PRH = 5000;

	public static int KEY_PQL_MAX_EVENTS_FREQ_PRH = 60000;

	/** Max number of triggered events to process in incremental run (high priority pattern) */
	public static int KEY_PQL_MAX_INC_EVENTS_PRH = 90;

	
	
	public static int KEY_PQL_MIN_EVENTS_TIME_OUT_PRE = 10000;

	public static int KEY_PQL_MAX_EVENTS_TIME_OUT_PRE = 60000;

	public static int KEY_PQL_MAX_EVENTS_NUMBER_PRE = 1000;

	public static int KEY_PQL_MIN_EVENTS_NUMBER_PRE = 1;

	public static int KEY_PQL_MIN_EVENTS_FREQ_PRE = 5000;

	public static int KEY_PQL_MAX_EVENTS_FREQ_PRE = 60000;

	/** Max number of triggered events to process in incremental run (express priority pattern)*/
	public static int KEY_PQL_MAX_INC_EVENTS_PRE = 100;


	
	public static int KEY_PQL_PRINT_STATISTIC_INTERVAL = 10;

	public static int KEY_PQL_SAVE_RESULTS_INTERVAL = 10;

	/** Max events count for incremental run when checking priority mix */
	public static int KEY_PQL_MAX_EVENTS_INC = 1000;

	public static int KEY_PQL_MAX_SIZE = 300000;

	public static int KEY_PQL_MAX_CHUNK_SIZE = 10000;

	/**
	 * Priority levels 1 to 4, matching the PRL, PRM, PRH and PRE suffixes of the per-priority
	 * limits above.
	 */
	public static final int PQL_LOW_PRIORITY = 1;

	public static final int PQL_MED_PRIORITY = 2;

	public static final int PQL_HIGH_PRIORITY = 3;

	public static final int PQL_EXPRESS_PRIORITY = 4;

	public static int KEY_PQL_INC_RUN_LIMIT = 7;

	public static int KEY_PQL_MSG_RUN_LIMIT = 18;

	public static int KEY_PQL_MSG_TIME_INTERVAL = 1000;

	public static int KEY_PQL_QUERY_TIME_TO_LOG = 60000;

	/*============================= End PQL Parameters =============================*/

	/*============================= Begin MAP Parameters =============================*/

	public static String DORTANOR_ROOT = "D:\\Dortanor\\PathFinder-V2.4\\root";

	public static long EXPORT_DATABSE_INTERVAL = 168;

	public static int EXPORT_DATABSE_NUMBER_OF_BACKUPS = 10;

	public static String EXPORT_DATABSE_LOCATION = ".";

	public static String EXPORT_DATABSE_INTERVAL_UNITS = "day";

	public static String EXPORT_DATABSE_CONNECT = "dortanor/dortanor@SKAZAL";

	public static String EXPORT_DATABSE_FIRST_TIME = "23:00:00";

	public static String SLO_INTERVAL_UNITS = "hour";

	public static int SLO_BASIC_INTERVAL = 1;

	public static int SLO_DAY_INTERVAL = 1;

	public static int SLO_WEEK_INTERVAL = 10;

	public static int SLO_MONTH_INTERVAL = 24;

	public static String SLO_BEGIN_OF_DAY = "08:00:00";

	public static int SLO_BEGIN_OF_WEEK = 2;

	public static int SLO_BEGIN_OF_MONTH = 1;

	public static int WEB_CACH_CLEAN_TIME_OUT = 120000;

	public static int VIEW_MINIMUM_REBUILD = 101;

	public static double VIEW_MORE_THAN_REBUILD = 0.26;

	public static int KEY_LAYER_BULK_SIZE = 1000;

	public static int KEY_MAX_LABEL_SIZE_FOR_LAYER = 35;

	public static int KEY_MAX_LABEL_LINES_FOR_LAYER = 1;

	public static boolean USER_CHART_TYPE_2D = true;

	public static int KEY_MAX_OBJECT_COUNT_GUI = 1000;

	public static int KEY_MAX_OBJECT_COUNT_GUI_FOR_TS = 500;

	public static int KEY_MAP_SERVLET_MAX_RESPONSE_TIME_MS = 10000;

	public static boolean VIEW_GET_LAYER_UNDER_LINK_EXTENDED = true;

	public static int REBUILD_AFTER_FOLDING_LINK_REMOVED_MAX_NODES = 10000;

	public static String KEY_BROWSER_URL = "rundll32 url.dll,FileProtocolHandler";

	/**
	 * These four have no initializer and are read from the file with no default. They are null
	 * until a load finds their keys, and become null again on a reload that lacks them.
	 */
	public static String PACKAGES_BASIC_USER_PACKAGE;
	public static String PACKAGES_ROOT_PACKAGE;
	public static String PACKAGES_DEFAULT_DIR;
	public static String PACKAGES_DEFAULT_FILE;

	public static int KEY_MAX_SYMBOL_QUEUE = 1000;

	public static int KEY_MAX_EVENTS_QUEUE = 1000;

	public static int KEY_MAX_SERVER_QUEUE_SIZE = 5000;

	public static String OBJECT_ROOT = "it_world";

	public static String LINK_ROOT = "it_world_links";

	public static int POLLING_DELAY = 10000;

	public static int MAX_CONNECT_TRY = 9;

	public static int PERFORMANCE_TIME_RANGE = 1800000;

	/*============================= End MAP Parameters =============================*/

	public static final int PQL_GRUOP_ALL = 1;

	public static final int PQL_GRUOP_COLLECTORS = 2;

	public static final int PQL_GRUOP_VIEW = 3;

	public static final int PQL_GRUOP_TOPOLOGY = 4;

	public static final int PQL_GRUOP_SERVER_DATA = 6;

	/**
	 * Starts with no practical cap. String.valueOf gives "2147483647", which parses back unchanged
	 * when the property is absent. setMaxValues can lower it directly.
	 */
	public static int PQL_MAX_PATTERNS = Integer.MAX_VALUE;

	public static int MAPSERVER_MAX_VIEWS = 70;

	public static int MAPSERVER_UPDATE_THREAD_SIZE = 10;

	public static int MAPSERVER_QUERY_THREAD_SIZE = 10;

	/**
	 * Starts as "0" and is overwritten during load, either with the local host address, the host
	 * part of the JNDI provider URL, or the "dortanor.serverid" property.
	 */
	public static String KEY_SERVER_ID_FOR_PROXY = "0";

	public static int PROXY_MAX_THREADS = 100;

	public static int PROXY_CONNECTION_TIMEOUT_MSEC = 60000;

	public static int PROXY_RESULT_TIMEOUT_MSEC = 60000;

	public static String REPORT_NO_DATA_MSG = "no data";

	public static String REPORT_ID_COL_NAME = "^^OBJECT_ID^^";

	public static boolean REPORT_DEBUG_MODE = false;

	public static String LASTAVAILABILITY_DURATION = "day";

	public static String REPORT_DIRECTORY = "C:\\";

	public static int TIMEMACHINE_MAX_QUEUE_SIZE = 100;

	public static int TIMEMACHINE_MAX_DATA_SIZE = 5;

	public static int TIMEMACHINE_MAX_INTERVAL = 30;

	public static boolean TIMEMACHINE_IS_ON = false;

	public static int VIEWCACHE_MAX_CACHED_ITEMS = 50000;

	public static int VIEWCACHE_MAX_CACHED_TIME = 600;

	/**
	 * Guards loadConfigurations. It is set only after every step, including log4j configuration,
	 * finishes without an exception, so a failed load leaves it false and the next call tries
	 * again.
	 */
	private static boolean loaded = false;

	/**
	 * Captured once from the JVM default before the first shift is applied. Later loads clone this
	 * untouched zone instead of the already-shifted default, so offsets do not pile up across
	 * reloads.
	 */
	private static TimeZone baseTimeZone = null;

	public static int WORLD_TIMEOUT = 1000;

	public static int WORLD_OBJECT_COUNT = 100;

	public static int WORLD_CONTAINER_CACHE_SIZE = 1000;

	public static int WORLD_CLASS_CACHE_SIZE = 10000;

	public static int WORLD_LABEL_FUNCTION_CACHE_SIZE = 1000;

	public static int WORLD_OBJECT_REMOVE_CHUNK_SIZE = 1000;

	public static int WORLD_RAWEVENT_REMOVE_CHUNK_SIZE = 50000;

	public static String ACL_SUPER_ROLE = "Admin";

	public static int MAX_BLOB_LENGTH = 2097152;

	/**
	 * Property key for MAX_BLOB_LENGTH. A value that does not parse as an int is ignored and the
	 * previous length is kept.
	 */
	public static final String BLOB_KEY = "dortanor.general.defines.blobSize";

	public static String RAW_EVENT_CONTROLLER_CLASS = "dortanor.server.world.manager.events.storage.impl.cmdb.EventAdapter";

	public static String RAW_EVENT_VIEWER_CLASS = "dortanor.server.world.manager.events.storage.impl.cmdb.EventViewer";

	public static String ACTIVE_EVENT_STORAGE_CLASS = "dortanor.server.events.activeevent.storage.impl.cmdb.ActiveEventCmdbStorage";

	public static String DEFAULT_DB_USER = "dortanor";

	public static String DEFAULT_DB_PASS = "dortanor";

	public static String DEFAULT_DB_SID = "SKAZAL";

	public static String DEFAULT_DB_HOST = "localhost";

	public static String DEFAULT_DB_PORT = "1521";

	/**
	 * Clearing the flag first makes loadConfigurations run again even after a successful load.
	 * Fields are not reset to their initial values beforehand, so keys missing from the file keep
	 * whatever the previous load set.
	 */
	public static void forceLoadConfigurations() {
		loaded = false;
		loadConfigurations();
	}

	/**
	 * Runs at most once per successful load. It is not synchronized, so concurrent first calls can
	 * both run the full sequence.
	 */
	public static void loadConfigurations() {
		if(loaded) {
			return;
		}
		try {
			// Resolves and caches this class's own Class object through classForName, then uses
			// its loader so both property files are found on the same classpath as this class.
			ClassLoader cl = ((systemParametersClass!=null)?systemParametersClass:
				(systemParametersClass = SystemParameters.classForName("dortanor.common.system.defines.SystemParameters"))).getClassLoader();
			Properties properties = new Properties();
			try {
 				// getResourceAsStream returns null when the file is absent. Properties.load then
 				// throws NullPointerException, which is caught here, so loading continues with an
 				// empty set and every field keeps its current value.
 				properties.load(cl.getResourceAsStream("dortanorConfig.properties"));
 			} catch(NullPointerException ex) {
 				System.out.println("Could not reload dortanorConfig.properties file");
 			}

			Properties jndiproperties = new Properties();
			// Unlike the main config file, this load has no local catch. If jndi.properties cannot
			// be found, the NullPointerException reaches the outer catch and the rest of the
			// method, including time zone and log4j, is skipped.
			jndiproperties.load(cl.getResourceAsStream("jndi.properties"));

			String blobSize = properties.getProperty(BLOB_KEY);
			if (blobSize != null) {
				try {
					MAX_BLOB_LENGTH = Integer.parseInt(blobSize);
				} catch (NumberFormatException nfe) {
					// Do nothing
				}
			}

			// No default is given, so this becomes null when the key is absent.
			KEY_JMS_TOPIC_CONNECTION_FACTORY_JNDI_NAME = properties.getProperty("dortanor.event.topicConnectionFactory.ClassName");

			//collector Params
			KEY_COLLECTORS_BASE_DIR = URLDecoder.decode(cl.getResource("dortanorConfig.properties").getPath().replace("+", "%2B"), "UTF-8");
			File serverFile = new File(KEY_COLLECTORS_BASE_DIR);
			//remove file appilogconfig.properties
			KEY_COLLECTORS_BASE_DIR = serverFile.getParentFile().getParent() + FILE_SEPARATOR + "collectors" + FILE_SEPARATOR;
			// The pattern, serverData and servicesJars directories below all hang under this
			// server directory, each ending with a separator so callers can append file names
			// directly.
			KEY_COLLECTORS_SERVER_DIR = KEY_COLLECTORS_BASE_DIR + "discoveryManager" + FILE_SEPARATOR;

			KEY_COLLECTORS_PATTERNS_TEMPLATES_DIR = KEY_COLLECTORS_SERVER_DIR
				+ "patterns"
				+ FILE_SEPARATOR
				+ "templates"
				+ FILE_SEPARATOR;
			
			KEY_COLLECTORS_PATTERNS_DIR = KEY_COLLECTORS_SERVER_DIR
			+ "patterns"
			+ FILE_SEPARATOR;
			
			KEY_COLLECTORS_SERVER_DATA_DIR = KEY_COLLECTORS_SERVER_DIR
				+ "serverData"
				+ FILE_SEPARATOR;

			KEY_COLLECTORS_SERVICES_JARS_DIR = KEY_COLLECTORS_SERVER_DIR
				+ "servicesJars"
				+ FILE_SEPARATOR;

			KEY_COLLECTORS_RETRY_TIMES = properties.getProperty("dortanor.collectors.RetryTimes", KEY_COLLECTORS_RETRY_TIMES);

			KEY_COLLECTORS_RETRY_DELAY_SECONDS = properties.getProperty(
				"dortanor.collectors.RetryDelaySeconds",
				KEY_COLLECTORS_RETRY_DELAY_SECONDS);

			KEY_COLLECTORS_MAX_TASKS_PER_JMS_MESSAGE = properties.getProperty(
				"dortanor.collectors.MaxTasksPerJmsMessage",
				KEY_COLLECTORS_MAX_TASKS_PER_JMS_MESSAGE);

			KEY_COLLECTORS_NOT_DELETE_LIMITED_TASKS = properties.getProperty(
				"dortanor.collectors.NotDeleteLimitedTasks",
				KEY_COLLECTORS_NOT_DELETE_LIMITED_TASKS);

			KEY_COLLECTORS_DEFAULT_DOMAIN = properties.getProperty("dortanor.collectors.DefaultDomain",
				KEY_COLLECTORS_DEFAULT_DOMAIN);

			// Read with no default, so this is null when the key is absent, unlike the other
			// collector settings, which fall back to their current values.
			KEY_DOMAIN_SEARCH_ATTRIBUTES = properties.getProperty("dortanor.collectors.domainSearchAttributes");

			// pql Params

			KEY_PQL_PRINT_STATISTIC_INTERVAL = Integer.parseInt(
				properties.getProperty(
					"dortanor.pql.PrintStatisticInterval",
					String.valueOf(KEY_PQL_PRINT_STATISTIC_INTERVAL)));

			KEY_PQL_SAVE_RESULTS_INTERVAL = Integer.parseInt(
				properties.getProperty("dortanor.pql.SaveResultsInterval", String.valueOf(KEY_PQL_SAVE_RESULTS_INTERVAL)));

			KEY_PQL_MAX_EVENTS_INC = Integer.parseInt(
				properties.getProperty("dortanor.pql.MaxEventsInc", String.valueOf(KEY_PQL_MAX_EVENTS_INC)));
			KEY_PQL_MAX_SIZE = Integer.parseInt(
				properties.getProperty("dortanor.pql.MaxSize", String.valueOf(KEY_PQL_MAX_SIZE)));
			KEY_PQL_MAX_CHUNK_SIZE = Integer.parseInt(
				properties.getProperty("dortanor.pql.MaxChunkSize", String.valueOf(KEY_PQL_MAX_CHUNK_SIZE)));
			PQL_MAX_PATTERNS = Integer.parseInt(properties.getProperty("dortanor.pql.MaxPatterns", String.valueOf(PQL_MAX_PATTERNS)));

			// The low, medium, high and express groups each read the same seven keys under their
			// own priority prefix into their PRL, PRM, PRH and PRE fields.
			KEY_PQL_MIN_EVENTS_TIME_OUT_PRL = Integer.parseInt(
				properties.getProperty(
					"dortanor.pql.lowPriority.MinEventsTimeout",
					String.valueOf(KEY_PQL_MIN_EVENTS_TIME_OUT_PRL)));
			KEY_PQL_MAX_EVENTS_TIME_OUT_PRL = Integer.parseInt(
				properties.getProperty("dortanor.pql.lowPriority.MaxEventsTimeout", String.valueOf(KEY_PQL_MAX_EVENTS_TIME_OUT_PRL)));
			KEY_PQL_MIN_EVENTS_NUMBER_PRL = Integer.parseInt(
				properties.getProperty("dortanor.pql.lowPriority.MinEventsNumber", String.valueOf(KEY_PQL_MIN_EVENTS_NUMBER_PRL)));
			KEY_PQL_MAX_EVENTS_NUMBER_PRL = Integer.parseInt(
				properties.getProperty("dortanor.pql.lowPriority.MaxEventsNumber", String.valueOf(KEY_PQL_MAX_EVENTS_NUMBER_PRL)));

			KEY_PQL_MIN_EVENTS_FREQ_PRL = Integer.parseInt(
				properties.getProperty("dortanor.pql.lowPriority.MinEventsFreq", String.valueOf(KEY_PQL_MIN_EVENTS_FREQ_PRL)));
			KEY_PQL_MAX_EVENTS_FREQ_PRL = Integer.parseInt(
				properties.getProperty("dortanor.pql.lowPriority.MaxEventsFreq", String.valueOf(KEY_PQL_MAX_EVENTS_FREQ_PRL)));
			KEY_PQL_MAX_INC_EVENTS_PRL = Integer.parseInt(
				properties.getProperty(
					"dortanor.pql.lowPriority.MaxIncrementalEvents",
					String.valueOf(KEY_PQL_MAX_INC_EVENTS_PRL)));
			// These three run limits and the query logging time sit between the low and medium
			// groups but are global, with no priority prefix.
			KEY_PQL_INC_RUN_LIMIT = Integer.parseInt(
				properties.getProperty("dortanor.pql.IncRunLimit", String.valueOf(KEY_PQL_INC_RUN_LIMIT)));
			KEY_PQL_MSG_RUN_LIMIT = Integer.parseInt(
				properties.getProperty("dortanor.pql.MsgRunLimit", String.valueOf(KEY_PQL_MSG_RUN_LIMIT)));
			KEY_PQL_MSG_TIME_INTERVAL = Integer.parseInt(
				properties.getProperty("dortanor.pql.MsgTimeInterval", String.valueOf(KEY_PQL_MSG_TIME_INTERVAL)));
			KEY_PQL_QUERY_TIME_TO_LOG = Integer.parseInt(
				properties.getProperty("dortanor.pql.QueryTimeToLog", String.valueOf(KEY_PQL_QUERY_TIME_TO_LOG)));

			KEY_PQL_MIN_EVENTS_TIME_OUT_PRM = Integer.parseInt(
				properties.getProperty(
					"dortanor.pql.medPriority.MinEventsTimeout",
					String.valueOf(KEY_PQL_MIN_EVENTS_TIME_OUT_PRM)));
			KEY_PQL_MAX_EVENTS_TIME_OUT_PRM = Integer.parseInt(
				properties.getProperty("dortanor.pql.medPriority.MaxEventsTimeout", String.valueOf(KEY_PQL_MAX_EVENTS_TIME_OUT_PRM)));
			KEY_PQL_MIN_EVENTS_NUMBER_PRM = Integer.parseInt(
				properties.getProperty("dortanor.pql.medPriority.MinEventsNumber", String.valueOf(KEY_PQL_MIN_EVENTS_NUMBER_PRM)));
			KEY_PQL_MAX_EVENTS_NUMBER_PRM = Integer.parseInt(
				properties.getProperty("dortanor.pql.medPriority.MaxEventsNumber", String.valueOf(KEY_PQL_MAX_EVENTS_NUMBER_PRM)));
			KEY_PQL_MIN_EVENTS_FREQ_PRM = Integer.parseInt(
				properties.getProperty("dortanor.pql.medPriority.MinEventsFreq", String.valueOf(KEY_PQL_MIN_EVENTS_FREQ_PRM)));
			KEY_PQL_MAX_EVENTS_FREQ_PRM = Integer.parseInt(
				properties.getProperty("dortanor.pql.medPriority.MaxEventsFreq", String.valueOf(KEY_PQL_MAX_EVENTS_FREQ_PRM)));
			KEY_PQL_MAX_INC_EVENTS_PRM = Integer.parseInt(
				properties.getProperty(
					"dortanor.pql.medPriority.MaxIncrementalEvents",
					String.valueOf(KEY_PQL_MAX_INC_EVENTS_PRM)));

			KEY_PQL_MIN_EVENTS_TIME_OUT_PRH = Integer.parseInt(
				properties.getProperty(
					"dortanor.pql.highPriority.MinEventsTimeout",
					String.valueOf(KEY_PQL_MIN_EVENTS_TIME_OUT_PRH)));
			KEY_PQL_MAX_EVENTS_TIME_OUT_PRH = Integer.parseInt(
				properties.getProperty(
					"dortanor.pql.highPriority.MaxEventsTimeout",
					String.valueOf(KEY_PQL_MAX_EVENTS_TIME_OUT_PRH)));
			KEY_PQL_MIN_EVENTS_NUMBER_PRH = Integer.parseInt(
				properties.getProperty(
					"dortanor.pql.highPriority.MinEventsNumber",
					String.valueOf(KEY_PQL_MIN_EVENTS_NUMBER_PRH)));
			KEY_PQL_MAX_EVENTS_NUMBER_PRH = Integer.parseInt(
				properties.getProperty(
					"dortanor.pql.highPriority.MaxEventsNumber",
					String.valueOf(KEY_PQL_MAX_EVENTS_NUMBER_PRH)));
			KEY_PQL_MIN_EVENTS_FREQ_PRH = Integer.parseInt(
				properties.getProperty("dortanor.pql.highPriority.MinEventsFreq", String.valueOf(KEY_PQL_MIN_EVENTS_FREQ_PRH)));
			KEY_PQL_MAX_EVENTS_FREQ_PRH = Integer.parseInt(
				properties.getProperty("dortanor.pql.highPriority.MaxEventsFreq", String.valueOf(KEY_PQL_MAX_EVENTS_FREQ_PRH)));
			KEY_PQL_MAX_INC_EVENTS_PRH = Integer.parseInt(
				properties.getProperty(
					"dortanor.pql.highPriority.MaxIncrementalEvents",
					String.valueOf(KEY_PQL_MAX_INC_EVENTS_PRH)));
			
			KEY_PQL_MIN_EVENTS_TIME_OUT_PRE = Integer.parseInt(
				properties.getProperty(
					"dortanor.pql.expressPriority.MinEventsTimeout",
					String.valueOf(KEY_PQL_MIN_EVENTS_TIME_OUT_PRE)));
			KEY_PQL_MAX_EVENTS_TIME_OUT_PRE = Integer.parseInt(
				properties.getProperty(
					"dortanor.pql.expressPriority.MaxEventsTimeout",
					String.valueOf(KEY_PQL_MAX_EVENTS_TIME_OUT_PRE)));
			KEY_PQL_MIN_EVENTS_NUMBER_PRE = Integer.parseInt(
				properties.getProperty(
					"dortanor.pql.expressPriority.MinEventsNumber",
					String.valueOf(KEY_PQL_MIN_EVENTS_NUMBER_PRE)));
			KEY_PQL_MAX_EVENTS_NUMBER_PRE = Integer.parseInt(
				properties.getProperty(
					"dortanor.pql.expressPriority.MaxEventsNumber",
					String.valueOf(KEY_PQL_MAX_EVENTS_NUMBER_PRE)));
			KEY_PQL_MIN_EVENTS_FREQ_PRE = Integer.parseInt(
				properties.getProperty("dortanor.pql.expressPriority.MinEventsFreq", String.valueOf(KEY_PQL_MIN_EVENTS_FREQ_PRE)));
			KEY_PQL_MAX_EVENTS_FREQ_PRE = Integer.parseInt(
				properties.getProperty("dortanor.pql.expressPriority.MaxEventsFreq", String.valueOf(KEY_PQL_MAX_EVENTS_FREQ_PRE)));
			KEY_PQL_MAX_INC_EVENTS_PRE = Integer.parseInt(
				properties.getProperty(
					"dortanor.pql.expressPriority.MaxIncrementalEvents",
					String.valueOf(KEY_PQL_MAX_INC_EVENTS_PRE)));

			// map Params
			try {
				// All map settings share this one catch. A bad value stops the block at that key:
				// fields before it keep their new values, fields after it keep their previous
				// ones, and loading then continues with packaging.
				WEB_CACH_CLEAN_TIME_OUT = Integer.parseInt(
					properties.getProperty("dortanor.map.WebCachCleanTimeOut", String.valueOf(WEB_CACH_CLEAN_TIME_OUT)));
				MAPSERVER_MAX_VIEWS = Integer.parseInt(
					properties.getProperty("dortanor.map.MaxViews", String.valueOf(MAPSERVER_MAX_VIEWS)));
				MAPSERVER_UPDATE_THREAD_SIZE = Integer.parseInt(
					properties.getProperty("dortanor.map.MaxUpdateThreads", String.valueOf(MAPSERVER_UPDATE_THREAD_SIZE)));
				MAPSERVER_QUERY_THREAD_SIZE = Integer.parseInt(
					properties.getProperty("dortanor.map.MaxQueryThreads", String.valueOf(MAPSERVER_QUERY_THREAD_SIZE)));

				VIEW_MINIMUM_REBUILD = Integer.parseInt(
					properties.getProperty("dortanor.map.MinRebuild", String.valueOf(VIEW_MINIMUM_REBUILD)));
				// Parsed as a double, so a fractional ratio like the default 0.26 is accepted.
				VIEW_MORE_THAN_REBUILD = Double.parseDouble(
					properties.getProperty("dortanor.map.MoreThanRebuild", String.valueOf(VIEW_MORE_THAN_REBUILD)));

				KEY_MAX_OBJECT_COUNT_GUI = Integer.parseInt(
					properties.getProperty("dortanor.map.MaxObjectCountGui", String.valueOf(KEY_MAX_OBJECT_COUNT_GUI)));
				KEY_MAX_OBJECT_COUNT_GUI_FOR_TS = Integer.parseInt(
					properties.getProperty("dortanor.map.MaxObjectCountGuiForTS", String.valueOf(KEY_MAX_OBJECT_COUNT_GUI_FOR_TS)));

				KEY_MAX_LABEL_SIZE_FOR_LAYER = Integer.parseInt(
					properties.getProperty("dortanor.map.MaxLAbelSizeForLayer", String.valueOf(KEY_MAX_LABEL_SIZE_FOR_LAYER)));
				KEY_LAYER_BULK_SIZE = Integer.parseInt(
					properties.getProperty("dortanor.map.LayerBulkSize", String.valueOf(KEY_LAYER_BULK_SIZE)));
				KEY_MAX_SYMBOL_QUEUE = Integer.parseInt(
					properties.getProperty("dortanor.map.SymbolBulkSize", String.valueOf(KEY_MAX_SYMBOL_QUEUE)));
				KEY_MAX_EVENTS_QUEUE = Integer.parseInt(
					properties.getProperty("dortanor.map.EventBulkSize", String.valueOf(KEY_MAX_EVENTS_QUEUE)));
				KEY_MAX_SERVER_QUEUE_SIZE = Integer.parseInt(
					properties.getProperty("dortanor.map.maxServerQueueSize", String.valueOf(KEY_MAX_SERVER_QUEUE_SIZE)));
				KEY_MAP_SERVLET_MAX_RESPONSE_TIME_MS = Integer.parseInt(
						properties.getProperty("dortanor.map.MaxServletResponseTime", String.valueOf(KEY_MAP_SERVLET_MAX_RESPONSE_TIME_MS)));
				// Boolean.valueOf yields true only for "true" in any letter case. Any other text,
				// including a misspelled value, becomes false rather than raising an error.
				VIEW_GET_LAYER_UNDER_LINK_EXTENDED = Boolean.valueOf(
						properties.getProperty("dortanor.map.getLayerUnderLinkExtebded", String.valueOf(VIEW_GET_LAYER_UNDER_LINK_EXTENDED))).booleanValue();
				
				REBUILD_AFTER_FOLDING_LINK_REMOVED_MAX_NODES = Integer.parseInt(
						properties.getProperty("dortanor.map.maxNodesForStopRebuildAfterFoldingLinkRemoved", String.valueOf(REBUILD_AFTER_FOLDING_LINK_REMOVED_MAX_NODES)));
				
			} catch (NumberFormatException e) {
				// The stack trace is printed but the load goes on, so one bad map value does not
				// stop the rest of the configuration.
				e.printStackTrace();
			}

			// Read with no default, so each packaging field is null when its key is absent.
			PACKAGES_BASIC_USER_PACKAGE = properties.getProperty("dortanor.packaging.BasicUserPackage");
			PACKAGES_ROOT_PACKAGE = properties.getProperty("dortanor.packaging.RootPackage");
			PACKAGES_DEFAULT_DIR = properties.getProperty("dortanor.packaging.DefaultDir");
			PACKAGES_DEFAULT_FILE = properties.getProperty("dortanor.packaging.DefaultFile");
			try{
                GUI_RESOURCE_PATH = properties.getProperty("dortanor.general.guiResourcePath",GUI_RESOURCE_PATH);
                String root = properties.getProperty("dortanor.general.RootDir");
                // A root that is missing or only whitespace leaves DORTANOR_ROOT at its current
                // value.
                if (root != null && root.trim().length() > 0)
                    DORTANOR_ROOT = root;
            }catch(Exception ex){}
            
            // Any exception from these three parses is swallowed silently. Values parsed before
            // the failing key are kept, and later ones keep their earlier value.
            try{
                PROXY_MAX_THREADS = Integer.parseInt(properties.getProperty("dortanor.proxy.maxThreads", String.valueOf(PROXY_MAX_THREADS)));
                PROXY_CONNECTION_TIMEOUT_MSEC = Integer.parseInt(properties.getProperty("dortanor.proxy.connectionTimeOut", String.valueOf(PROXY_CONNECTION_TIMEOUT_MSEC)));
                PROXY_RESULT_TIMEOUT_MSEC = Integer.parseInt(properties.getProperty("dortanor.proxy.resultTimeOut", String.valueOf(PROXY_RESULT_TIMEOUT_MSEC)));
            }catch(Exception ex){}
                                   
            try {
                // The local address is set first, so it stays as the id when the JNDI provider URL
                // is missing or has no "//".
                KEY_SERVER_ID_FOR_PROXY = InetAddress.getLocalHost().getHostAddress();
                String tmp = jndiproperties.getProperty("java.naming.provider.url");
                int index = (tmp == null) ? -1 : tmp.indexOf("//");
                if (index != -1) {
                    KEY_SERVER_ID_FOR_PROXY = tmp.substring(index+2);
                }
            } catch (UnknownHostException e) {
                // The id has not been reassigned when getLocalHost throws. The fallback default is
                // therefore the value from before this load: "0" on the first load, or the
                // previous id on a reload.
                KEY_SERVER_ID_FOR_PROXY = properties.getProperty("dortanor.serverid",KEY_SERVER_ID_FOR_PROXY);
                System.out.println("cant get host ip (for proxy) .. take ip from config file : " + KEY_SERVER_ID_FOR_PROXY);
            }

		
            //report
			REPORT_NO_DATA_MSG = properties.getProperty("dortanor.report.NoDataMsg", REPORT_NO_DATA_MSG);
            REPORT_ID_COL_NAME = properties.getProperty("dortanor.report.IdColName", REPORT_ID_COL_NAME);
			// Boolean.valueOf returns a Boolean that is auto-unboxed into the primitive field. Any
			// text other than "true" in any case gives false.
			REPORT_DEBUG_MODE = Boolean.valueOf(properties.getProperty("dortanor.report.DebugMode", String.valueOf(REPORT_DEBUG_MODE)));
			LASTAVAILABILITY_DURATION = properties.getProperty("dortanor.report.LastAvailabilityDurationUnits", LASTAVAILABILITY_DURATION);  
			REPORT_DIRECTORY = properties.getProperty("dortanor.report.Directory", REPORT_DIRECTORY);
			// general Params
			try {
				KEY_TIME_ZONE_OFFSET = Integer.parseInt(
					properties.getProperty("dortanor.general.TimeZoneOffset", String.valueOf(KEY_TIME_ZONE_OFFSET)));
			} catch (NumberFormatException ex) {
				// An unparseable offset becomes 0, meaning the JVM zone is used with no shift,
				// rather than keeping the value from an earlier load.
				KEY_TIME_ZONE_OFFSET = 0;
			}

			LOG4J_CONFIGURATION_FILE_NAME = properties.getProperty(
				"dortanor.general.Log4jPropFile",
				LOG4J_CONFIGURATION_FILE_NAME);

			KEY_MESSAGE_DISPATCHER_TIMEOUT = properties.getProperty(
				"dortanor.general.MessageDispatcherTimeout",
				KEY_MESSAGE_DISPATCHER_TIMEOUT);

			CHECK_OBJECT_UNIQUE = Boolean.valueOf(
				properties.getProperty("dortanor.general.CheckObjectUnique", String.valueOf(CHECK_OBJECT_UNIQUE)))
				.booleanValue();
			try {
				ACTIVE_EVENT_HASH_TABLE_LIMIT = Integer.parseInt(
					properties.getProperty(
						"dortanor.general.ActiveEventHashTableLimit",
						String.valueOf(ACTIVE_EVENT_HASH_TABLE_LIMIT)));
			} catch (NumberFormatException ex) {
				// On a bad value this falls back to a fixed 4000, not to the value it held before
				// or its initial 10000.
				ACTIVE_EVENT_HASH_TABLE_LIMIT = 4000;
			}

			try {
				CONTAINER_CACHE_SIZE = Integer.parseInt(
					properties.getProperty("dortanor.general.ContainerCacheSize", String.valueOf(CONTAINER_CACHE_SIZE)));
			} catch (NumberFormatException ex) {
				// These bulk and cache fallbacks reset to fixed numbers that equal the fields'
				// initial values.
				CONTAINER_CACHE_SIZE = 10000;
			}

			try {
				ACTIVE_EVENT_BULK_SIZE = Integer.parseInt(
					properties.getProperty("dortanor.general.ActiveEventBulkSize", String.valueOf(ACTIVE_EVENT_BULK_SIZE)));
			} catch (NumberFormatException ex) {
				ACTIVE_EVENT_BULK_SIZE = 300;
			}
			try {
				ACTIVE_EVENT_BULK_TIME = Integer.parseInt(
					properties.getProperty("dortanor.general.ActiveEventBulkTime", String.valueOf(ACTIVE_EVENT_BULK_TIME)));
			} catch (NumberFormatException ex) {
				ACTIVE_EVENT_BULK_TIME = 60;
			}
			MAIL_SERVER = properties.getProperty("dortanor.general.MailServer", MAIL_SERVER);

			MAIL_FROM = properties.getProperty("dortanor.general.MailFrom", MAIL_FROM);

			// Parsed without a local catch, so a non-numeric port aborts the rest of the load
			// through the outer catch.
			TRAP_PORT = Integer.parseInt(properties.getProperty("dortanor.general.TrapPort", String.valueOf(TRAP_PORT)));

			ENTERPRISE_OID = properties.getProperty("dortanor.general.EnterpriseOid", ENTERPRISE_OID);

			LOG_ACTION = Boolean.valueOf(
				properties.getProperty("dortanor.general.LogAction", String.valueOf(LOG_ACTION))).booleanValue();

			RULES_PACKAGE_NAME = properties.getProperty("dortanor.general.RulesPackageName", RULES_PACKAGE_NAME);

			FILTER_CORRELATION = Boolean.valueOf(
				properties.getProperty("dortanor.general.FilterCorrelation", String.valueOf(FILTER_CORRELATION))).booleanValue();

			WORLD_TOPIC_LIMIT = properties.getProperty("dortanor.general.WorldTopicLimit", WORLD_TOPIC_LIMIT);

			DURATION_UNITS = properties.getProperty("dortanor.general.DurationUnit", DURATION_UNITS);

			// Parsed as a long to match the field type. The interval's unit is given separately by
			// EXPORT_DATABSE_INTERVAL_UNITS.
			EXPORT_DATABSE_INTERVAL = Long.parseLong(
				properties.getProperty("dortanor.general.ExportDatabseInterval", String.valueOf(EXPORT_DATABSE_INTERVAL)));
			EXPORT_DATABSE_LOCATION = properties.getProperty(
				"dortanor.general.ExportDatabseLocation",
				EXPORT_DATABSE_LOCATION);
			EXPORT_DATABSE_NUMBER_OF_BACKUPS = Integer.parseInt(
				properties.getProperty(
					"dortanor.general.ExportDatabseNumberOfBackups",
					String.valueOf(EXPORT_DATABSE_NUMBER_OF_BACKUPS)));
			EXPORT_DATABSE_INTERVAL_UNITS = properties.getProperty(
				"dortanor.general.ExportDatabseIntervalUnits",
				EXPORT_DATABSE_INTERVAL_UNITS);
			EXPORT_DATABSE_CONNECT = properties.getProperty(
				"dortanor.general.ExportDatabseConnect",
				EXPORT_DATABSE_CONNECT);
			EXPORT_DATABSE_FIRST_TIME = properties.getProperty(
				"dortanor.general.ExportDatabseFirstTime",
				EXPORT_DATABSE_FIRST_TIME);
		
			XML_DEFAULT_ENCODING = properties.getProperty(
					"dortanor.general.XmlDefaultEncoding",
					XML_DEFAULT_ENCODING);	

			// SLO settings are read under the "dortanor.map.slo" prefix. Beginning of day stays a
			// time string, while beginning of week and month are parsed as ints.
			SLO_INTERVAL_UNITS = properties.getProperty("dortanor.map.slo.interval.units", SLO_INTERVAL_UNITS);
			SLO_BASIC_INTERVAL = Integer.parseInt(properties.getProperty("dortanor.map.slo.interval.basic", String.valueOf(SLO_BASIC_INTERVAL)));
			SLO_DAY_INTERVAL = Integer.parseInt(properties.getProperty("dortanor.map.slo.interval.day", String.valueOf(SLO_DAY_INTERVAL)));
			SLO_WEEK_INTERVAL = Integer.parseInt(properties.getProperty("dortanor.map.slo.interval.week", String.valueOf(SLO_WEEK_INTERVAL)));
			SLO_MONTH_INTERVAL = Integer.parseInt(properties.getProperty("dortanor.map.slo.interval.month", String.valueOf(SLO_MONTH_INTERVAL)));
			SLO_BEGIN_OF_DAY = properties.getProperty("dortanor.map.slo.beginOfDay", SLO_BEGIN_OF_DAY);
			SLO_BEGIN_OF_WEEK = Integer.parseInt(properties.getProperty("dortanor.map.slo.beginOfWeek", String.valueOf(SLO_BEGIN_OF_WEEK)));
			SLO_BEGIN_OF_MONTH = Integer.parseInt(properties.getProperty("dortanor.map.slo.beginOfMonth", String.valueOf(SLO_BEGIN_OF_MONTH)));
			
			// Time-machine, view-cache and world-manager values below are parsed without local
			// catches, so one bad entry ends the load at that point.
			TIMEMACHINE_MAX_QUEUE_SIZE = Integer.parseInt(properties.getProperty("dortanor.timemachine.MaxQueueSize",
					String.valueOf(TIMEMACHINE_MAX_QUEUE_SIZE)));
			TIMEMACHINE_MAX_DATA_SIZE = Integer.parseInt(properties.getProperty("dortanor.timemachine.MaxDataSize",
					String.valueOf(TIMEMACHINE_MAX_DATA_SIZE)));
			TIMEMACHINE_MAX_INTERVAL = Integer.parseInt(properties.getProperty("dortanor.timemachine.MaxTimeInterval",
					String.valueOf(TIMEMACHINE_MAX_INTERVAL)));
			TIMEMACHINE_IS_ON = Boolean.valueOf(properties.getProperty("dortanor.timemachine.isON",
					String.valueOf(TIMEMACHINE_IS_ON))).booleanValue();
			
			VIEWCACHE_MAX_CACHED_ITEMS = Integer.parseInt(properties.getProperty("dortanor.viewcache.MaxCachedItems",
					String.valueOf(VIEWCACHE_MAX_CACHED_ITEMS)));
			VIEWCACHE_MAX_CACHED_TIME = Integer.parseInt(properties.getProperty("dortanor.viewcache.MaxCachedTime",
					String.valueOf(VIEWCACHE_MAX_CACHED_TIME)));
			
			// The property keys use the spelling "wolrdmanager"; a config file must use that exact
			// spelling for these values to be picked up.
			WORLD_TIMEOUT = Integer.parseInt(properties.getProperty("dortanor.wolrdmanager.Timeout",
					String.valueOf(WORLD_TIMEOUT)));
			WORLD_OBJECT_COUNT = Integer.parseInt(properties.getProperty("dortanor.wolrdmanager.ObjectCount",
					String.valueOf(WORLD_OBJECT_COUNT)));			
			WORLD_CONTAINER_CACHE_SIZE = Integer.parseInt(properties.getProperty("dortanor.wolrdmanager.ContainerCacheSize",
					String.valueOf(WORLD_CONTAINER_CACHE_SIZE)));
			WORLD_CLASS_CACHE_SIZE = Integer.parseInt(properties.getProperty("dortanor.wolrdmanager.ClassCacheSize",
					String.valueOf(WORLD_CLASS_CACHE_SIZE)));
			WORLD_LABEL_FUNCTION_CACHE_SIZE = Integer.parseInt(properties.getProperty("dortanor.wolrdmanager.LabelFunctionCacheSize",
					String.valueOf(WORLD_LABEL_FUNCTION_CACHE_SIZE)));
			WORLD_RAWEVENT_REMOVE_CHUNK_SIZE = Integer.parseInt(properties.getProperty("dortanor.wolrdmanager.RawEventRemoveChunkSize",
					String.valueOf(WORLD_RAWEVENT_REMOVE_CHUNK_SIZE)));
			WORLD_OBJECT_REMOVE_CHUNK_SIZE = Integer.parseInt(properties.getProperty("dortanor.wolrdmanager.ObjectRemoveChunkSize",
					String.valueOf(WORLD_OBJECT_REMOVE_CHUNK_SIZE)));
			
			ACL_SUPER_ROLE = properties.getProperty("dortanor.acl.administrator", ACL_SUPER_ROLE);
			
			// Parsed without a local catch. The value is printed to standard output on every
			// successful pass through this point.
			mamDefaultCustomer = Integer.parseInt(properties.getProperty("dortanor.mamDefaultCustomer", "1"));
			System.out.println("mamDefaultCustomer = " + mamDefaultCustomer);
			
			// set local time zone
			if (baseTimeZone == null) {
				// Only the first load records the default zone. Later loads reuse it, so a change
				// another component makes to the JVM default after that is not picked up as the
				// new base.
				baseTimeZone = TimeZone.getDefault();
			}
			// The cached base is cloned so that setRawOffset changes only the copy, leaving
			// baseTimeZone intact for later reloads.
			TimeZone timeZone = (TimeZone) baseTimeZone.clone();
			int defaultOffset = timeZone.getRawOffset();
			// Hours become milliseconds. For example, a base raw offset of 0 and
			// KEY_TIME_ZONE_OFFSET of 3 give 3 * 3600000 = 10800000 ms. Reloading with 3 again
			// gives the same 10800000, not 21600000, because the base is unshifted.
			timeZone.setRawOffset(defaultOffset + KEY_TIME_ZONE_OFFSET * 60 * 60 * 1000);
			// Changes the default zone for the whole JVM, affecting every later date formatting
			// and calendar call that relies on the default.
			TimeZone.setDefault(timeZone);

			// log4j configuration
			URL url = cl.getResource(LOG4J_CONFIGURATION_FILE_NAME);
			// Reconfigures log4j from a resource found on the same class loader as the property
			// files. This is the last step before the flag is set.
			PropertyConfigurator.configure(url);
			System.out.println("reloaded LOG4J configuration !!");

			// Setting the flag only here means any exception earlier in the method leaves it
			// false, so the next plain loadConfigurations call retries everything.
			loaded = true;
		} catch (Exception e) {
			// Catches Exception only. An Error such as the NoClassDefFoundError from classForName
			// passes through to the caller.
			System.out.println("@@@@@@@@@@@@@@@@@@@@@@@@@@@ " + e);
			e.printStackTrace();
		}
	}

	/**
	 * Overwrites the two caps directly, bypassing the file. While loaded stays true a normal load
	 * does not touch them. After forceLoadConfigurations, these values become the defaults used if
	 * the file lacks "dortanor.map.MaxViews" or "dortanor.pql.MaxPatterns".
	 */
	public static void setMaxValues(
		int maxViews,
		int maxPqls)
	{
		MAPSERVER_MAX_VIEWS = maxViews;
		PQL_MAX_PATTERNS = maxPqls;
	}

	public static void main(String args[]) {
		// Times one load and prints whole seconds only. Integer division truncates, so 1999 ms
		// prints as 1 secs.
		long start = System.currentTimeMillis();
		SystemParameters sysParams = new SystemParameters();
		// loadConfigurations is static; calling it through the instance behaves the same as
		// calling it on the class.
		sysParams.loadConfigurations();
		
		System.out.println("~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
		
		long end = System.currentTimeMillis();
		System.out.println("##########################");
		System.out.println("Process took " + (end - start)/1000 + " secs.");
		System.out.println("##########################");
	}

	/**
	 * Cached by the first loadConfigurations call through the inline assignment, so later loads
	 * skip the Class.forName lookup.
	 */
	static Class systemParametersClass;
	
	/**
	 * Turns the checked ClassNotFoundException into a NoClassDefFoundError, an unchecked Error. It
	 * keeps the exception's message, so callers need no throws clause, and the Error is not caught
	 * by catch (Exception) in loadConfigurations.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch(ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
