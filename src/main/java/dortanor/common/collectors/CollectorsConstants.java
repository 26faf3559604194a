/*
 * Shared constants: XML element and attribute names, command and parameter names, file and folder
 * names, and integer resource type codes. Each resource code is also an index into RESOURCE_NAMES,
 * so the number and the name of a resource type stay paired through that array. ResultGroupingInfo
 * uses TAG_RESGROUPING, ATTR_GROUPING_INTERVAL and ATTR_GROUPING_MAXOBJ to write and read its
 * element, so renaming any of those three strings changes both the XML it produces and the XML it
 * accepts.
 */
package dortanor.common.collectors;

public interface CollectorsConstants {
	
	/**
	 * Indexed by the RESOURCE_TYPE_ codes below, with slot 0 holding "unknown" since no code is 0;
	 * for example RESOURCE_TYPE_JYTHON_SCRIPT = 3 selects "scripts" and RESOURCE_TYPE_USER_EXT = 5
	 * selects "userExt". A new type code needs a matching entry at the same position here.
	 */
	public static final String[] RESOURCE_NAMES = {"unknown","patterns","modules","scripts","serverData", "userExt"};
	
	/**
	 * Interface fields are implicitly public static final, so these int codes are constants even
	 * without modifiers; their values run 1 to 5 to match RESOURCE_NAMES positions.
	 */
	int RESOURCE_TYPE_DISCOVERY_PATTERN	=	1;
	int RESOURCE_TYPE_DISCOVERY_MODULE	=	2;
	int RESOURCE_TYPE_JYTHON_SCRIPT		=	3;
	/**
	 * Its name in RESOURCE_NAMES, "serverData", is the same string as SERVER_DATA_DIR.
	 */
	int RESOURCE_TYPE_SERVER_DATA		=	4;
	/**
	 * Its name in RESOURCE_NAMES, "userExt", is the same string as USER_EXT_DIR.
	 */
	int RESOURCE_TYPE_USER_EXT			=	5;
	
	public static final String DOC_TASKS_ROOT 						= 	"Tasks";
	public static final String TAG_SCRIPT       					=  "script";
	public static final String TAG_PATTERN        					=  "pattern";
	public static final String TAG_STAT_PATTERN_ID					= 	"id";
	public static final String TAG_TRIGGER 							= 	"trigger";
	public static final String TAG_TRIGGERS 						= 	"triggers";
	public static final String TAG_DOMAINSLIMIT 					= 	"domainsLimit";
	public static final String TAG_PQL		 						= 	"PQL";
	public static final String TAG_OBJECTS							=	"objects";
	public static final String TAG_OBJECT							=	"object";
	public static final String TAG_TASKINFO							= 	"taskInfo";
	public static final String TAG_INVOKEINFO							= 	"invocationInfo";
	public static final String TAG_PARAMS								= 	"params";
	public static final String TAG_THRESHOLDINFO					= 	"thresholdInfo";
	public static final String TAG_SOURCE_ID						=	"sourceId";
	public static final String TAG_TASKID							=	"taskId";
	public static final String TAG_PATTERNID						= "patternId";
	public static final String TAG_DESTINATIONINFO					= "destinationInfo";
	public static final String 		TAG_DESTINATION_DATA		= "destinationData";
	public static final String		TAG_ISLOCAL					= "isLocal";
	public static final String     TAG_SCHEDULE        = "schedule";
    public static final String     TAG_ENFORCE_DISPATCH = "enforceDispatch";
    public static final String     TAG_OVERRIDE_DOMAIN = "overrideDomain";
	public static final String  TAG_DELETABLE       = "deletable";
	public static final String   TAG_MANAGEMENT   = "management";
	public static final String 	TAG_MERGE				= "merge";
	public static final String	TAG_METHODNAME	= "methodName";
	/**
	 * Name of the element that ResultGroupingInfo.toXml creates; it carries the
	 * ATTR_GROUPING_INTERVAL and ATTR_GROUPING_MAXOBJ attributes.
	 */
	public static final String	TAG_RESGROUPING = "resultGrouping";
	public static final String  TAG_PROTOCOLS = "protocols";
	public static final String  TAG_INPUT_CLASS = "inputClass";
	public static final String  TAG_PROTOCOL = "protocol";
	public static final String	TAG_DISCOVERED_CLASSES = "discoveredClasses";
	public static final String	TAG_DISCOVERED_CLASS   = "discoveredClass";
	/**
	 * Unlike the tag names, this value has a semicolon on each side.
	 */
	public static final String DESTINATION_PARSER 					= ";destinationParser;";
	public static final String NO_PQL								= "NO PQL";
	public static final String DEST_ALL_LOCALS  = "allLocals";
	public static final String TAG_PATTERN_2_REMOVE = "patternToRemove";
	public static final String TAG_TASK_2_REMOVE	= "taskToRemove";
	public static final String TAG_DESTINATION_2_REMOVE		= "destinationToRemove";

	
	/**
	 * The ATTR_ constants are attribute names, and some share a value: ATTR_SCHEDULE_TYPE and
	 * ATTR_PARAMETER_TYPE are both "type", and ATTR_SERVICE_CLASSNAME and ATTR_DESTINFO_CLASSNAME
	 * are both "className", so code reading one also matches the other on the same element.
	 */
	public static final String ATTR_TRIGGER_FROMFILE				= "fromFile";
	public static final String ATTR_GET_OBJECT_BY					=	"getObjectBy";
	public static final String ATTR_OPTIONAL_VAR					=	"optional";
	public static final String ATTR_SERVICE_CLASSNAME			=	"className";
	public static final String ATTR_SCHEDULE_TYPE=	"type";
	public static final String ATTR_START_ON_ARRIVAL=	"startOnArrival";
	 public static final String SCHEDULE_TYPE_ONCE       = "once";
	    public static final String SCHEDULE_TYPE_INTERVAL = "interval";
    	/**
    	 * ResultGroupingInfo reads this attribute as an int, and a value above zero makes
    	 * isResultGrouping return true.
    	 */
    	public static final String ATTR_GROUPING_INTERVAL= "groupingInterval";
    	/**
    	 * ResultGroupingInfo reads this attribute as an int into maxGroupObjects.
    	 */
    	public static final String ATTR_GROUPING_MAXOBJ= "maxObjects";
	public static final String ATTR_IS_SCRIPT_INSTALLED =  "isInstalledScript";
	public static final String ATTR_DESTDATA_ENCRYPTED = "encrypted"; 
	public static final String ATTR_PARAMETER_TYPE	= "type";
	public static final String ATTR_DESCRIPTION = "description";
    public static final String ATTR_DESTINFO_CLASSNAME = "className";
    
	/**
	 * These values begin with a dollar sign, which sets them apart from the plain tag and
	 * attribute names in this interface.
	 */
	public static final String 	STR_SOURCE						=	"$SOURCE";
	public static final String STR_HOST 							= "$HOST";
	public static final String STR_IP								= "$IP";
	public static final String STR_DOMAIN							= "$DOMAIN";
	public static final String STR_PARAMETERS					=	"$PARAMETERS";
	public static final String		ATTR_NAME = "name";
	public static final String	TAG_VARS	=	"variables";
	public static final String  TAG_VAR  =  "variable";
	public static final String  TAG_PARAMETERS = "parameters";
	public static final String TAG_PARAMETER = "parameter";
	public static final String	 TAG_ORIGIN = "origin";
	public static final String 	TAG_COND = "condition";
	public static final String  TAG_ATTRIBUTE = "attribute";
	public static final String	DOWNLOAD_OPERATION_TYPE = 	"downloadType";
	public static final String PROBE_DOMAIN_PARAM	= "probeDomainParam";
	public static final String AGENT_PROBE_GET_SERVER_DATA_NOTIFICATION = "GET_SERVER_DATA_NOTIFICATION";
	public static final String GET_JARS = "getJars";
	public static final String CMD_GET_PATCHES					=	"getPatches";
	public static final String CMD_LOAD_PATCHES					=	"loadPatches";
	public static final String 		CMD_GET_SERVER_DATA		=	"getServerData";
    /**
     * Ends with a hyphen, as does SERVER_DATA_FILE_APPENDER, so any text appended to either starts
     * after a dash.
     */
    public static final String      JAR_FILE_APPENDER       = "jarFile-";
	public static final String		SERVER_DATA_FILE_APPENDER	= "serverDataFile-";
	
	public static final String PARAM_VERSION    = "versionParam";
	public static final String PARAM_DIRECTORY  = "dirParam";
	public static final String   DOMAIN_SCOPE_DOCUMENT_NAME = "domainScopeDocument";
	/**
	 * Equals DOMAIN_SCOPE_DOCUMENT_NAME with ".xml" added; the two must change together to stay
	 * consistent.
	 */
	public static final String DOMAIN_SCOPE_DOCUMENT = "domainScopeDocument.xml";

	public static final String ENCRYPTION_DOCUMENT_NAME				=	"encryptionDocument";
	/**
	 * Equals ENCRYPTION_DOCUMENT_NAME with ".xml" added, following the same pairing as the domain
	 * scope document.
	 */
	public static final String ENCRYPTION_DOCUMENT						=	"encryptionDocument.xml";
    public static final String      USER_EXT_DIR            = "userExt";
	public static final String		SERVER_DATA_DIR					= "serverData";
	
	public static final String			TQL_FOLDER							= "collectors";
	public static final String			VERSIONS							= "versions";
	/**
	 * The HTTP and HTTPS constants are the lowercase scheme names.
	 */
	public static final String HTTP_PROTOCOL    = "http";
	public static final String HTTPS_PROTOCOL	= "https";
	
	public static final String CMD_READ_DOMAIN_TASKS  			=	"readTasks";
	public static final String PARAM_DOMAIN_NAME 					=	"domainName";

	
	// acknowledge area!
		public static final String PARAM_PATTERN_DESTS = "patternDests"; //used to tell who are the FRCs selected by this Patterns Destinations
	/**
	 * Together with PARAM_PATTERN_DESTS above and CMD_ACKNOWLEDGE_TASKS and
	 * CMD_CONFIRM_DOMAIN_DESTINATIONS below, these names make up the acknowledge group.
	 */
	public static final String	PARAM_ACKED_TASK				=	"ackedTask";
	public static final String PARAM_RESULTS_DATA				=	"resultsData";
	public static final String PARAM_IS_ZIPPED						=   "isZipped";
	public static final String CMD_ACKNOWLEDGE_TASKS		=	"acknowledgeTasks";
	public static final String CMD_CONFIRM_DOMAIN_DESTINATIONS = "verifyDestinations";
	//end acknowledgeArea!
	public static final String ATTR_DEFAULT_VALUE = "defaultValue"; //used to hold parameter's default value
	public static final String TAG_VERSION        = "version"; //used to hold the script version
	
	//Files and file versions
	public static final String PARAM_FILE_UPDATE_TIME = "fileUpdateTime"; 
	public static final String 	PARAM_PROBE_UPDATE_TIME = "probeUpdateTime";
	
	public static final String PARAM_FILE_NAME       	=	"fileName";
	
	
}
