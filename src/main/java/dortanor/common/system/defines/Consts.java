/*
 * Holds the string keys, command names, bit flags and colours that the program's clients, servers
 * and collectors send to or compare with each other, so both ends of a request use one literal
 * instead of retyping it. Almost every member is static final; the String and int ones are
 * compile-time constants, so javac copies their values into each class that reads them, and
 * changing a value means recompiling those classes too. The URL prefix fields are plain static
 * fields that code can reassign at runtime, and their first values are computed once, in
 * declaration order, when the class is initialised. No method is declared, so the class is used
 * only through its static fields.
 */
package dortanor.common.system.defines;

import java.awt.Color;

import org.apache.log4j.Category;

/**
 * Has only static members and declares no constructor, so Java supplies a public no-argument one;
 * an instance carries no state of its own, and every value is read through the class name, for
 * example Consts.GET_LAYER.
 */
public class Consts {
	
	/**
	 * Compared as a plain int, so a real customer id equal to -1 could not be told apart from this
	 * marker.
	 */
	public static final int UNKNOWN_CUSTOMER_ID = -1;
	
	//System properties
	public static final String SYSTEM_PARAMETER_ISMMS_NAME = "isMMS";
	/**
	 * Only these two exact lower-case strings are defined for the isMMS property; under
	 * String.equals a value such as "YES" or "true" matches neither one, so code that tests
	 * against both must decide for itself what such a value means.
	 */
	public static final String SYSTEM_PARAMETER_ISMMS_TRUE = "yes";
	public static final String SYSTEM_PARAMETER_ISMMS_FALSE = "no";
	
	//Application
	public static final String CAT_STATE = "operation";
	public static final String DEFAULT_USER_NAME = "Administrator";
	public static final String GET_LAYER_NODES = "getLayerNodes";
	public static final String OPERATION_SUCCESSFUL = "operation_successful";
	
	/**
	 * log4j category named by the fully qualified class name,
	 * dortanor.common.system.defines.Consts, so its level and appenders come from whatever the
	 * log4j configuration sets for that name or its parent packages. Its access is
	 * package-private, so other classes in dortanor.common.system.defines can log through it as
	 * well.
	 */
	static Category cat = Category.getInstance(Consts.class.getName());
	
	/**
	 * Not final, so code can reassign it at runtime. The two suffix fields below copy its value
	 * only once, during class initialisation, so a later assignment here leaves them at
	 * "/mam/gateway?" and "/mam/proxy?" unless they are reassigned too.
	 */
	public static  String SERVER_PATH = "/mam";
	/**
	 * Concatenated when the class is initialised: "/mam" + "/gateway?" gives "/mam/gateway?".
	 * SERVER_PATH is not final, so this is not a compile-time constant: readers fetch the field at
	 * runtime and see any later assignment to it. The trailing question mark starts the URL query,
	 * so text appended directly, such as "cmd=getLayer", becomes the query string.
	 */
	public static String SUFFIX_SERVER_URL = SERVER_PATH+"/gateway?";
	/**
	 * Built the same way, giving "/mam/proxy?". It has to be declared after SERVER_PATH, because
	 * naming a later static field by its simple name in this initialiser is an illegal forward
	 * reference and would not compile.
	 */
	public static  String SUFFIX_PROXY_URL = SERVER_PATH+"/proxy?";
	
	/**
	 * The same two endpoints without the SERVER_PATH prefix, "/gateway?" and "/proxy?". They are
	 * plain literals and are not derived from SERVER_PATH, so reassigning SERVER_PATH never
	 * changes them.
	 */
	public static String GUI_SUFFIX_SERVER_URL = "/gateway?";
	public static String GUI_SUFFIX_PROXY_URL = "/proxy?";
	public static final String CALL_FROM_LIGHT_CLIENT = "callFromLightClient";
	public static final String SESSION_DONT_ZIP = "dontZip" ;
	public static final String SESSION_USER_NAME="sessionUserName";
	/**
	 * The key string ends in "Id" while the field name ends in IP; a lookup has to use the literal
	 * "sessionServerId", so refer to this constant rather than typing a key based on the field
	 * name.
	 */
	public static final String SESSION_SERVER_IP="sessionServerId";
	/**
	 * Starts with a capital S, unlike the other session keys. Keys are matched case-sensitively,
	 * so "sessionCustomerId" would not find the entry stored under this key.
	 */
	public static final String SESSION_CUSTOMER_ID = "SessionCustomerId";
	public static final String RESPONSE_CONTENT_TYPE ="responseContentType"; 
	public static final String APPLY_XSL = "applyXsl"; 
	
	/**
	 * A different key from APPLY_XSL, even though one is a prefix of the other; an exact
	 * String.equals test never confuses the two, but a startsWith test on "applyXsl" would match
	 * both.
	 */
	public static final String APPLY_XSL_GUI = "applyXslGui";
	public static final String CLASS_REPORT_XSL="classReport.xsl";
	
	/**
	 * Relative paths with no leading slash, so which file they name depends on the base directory
	 * or class-path root they are resolved against.
	 */
	public static final String GOLD_MASTER_REPORT_XSL_HTML = "xsl/goldMasterReportHTML.xsl";
	public static final String GOLD_MASTER_REPORT_XSL_EXCEL = "xsl/goldMasterReportXLS.xsl";
	
	public static final String SERVER = "server";
	
	/**
	 * Server names from here to JMS_SERVER are compared as exact strings. Several share a literal
	 * with a parameter key declared elsewhere in the class: USER_SERVER and USER_NAME are both
	 * "user", CATEGORY_SERVER and CATEGORY are both "category", ACTION_SERVER and ACTION are both
	 * "action", and PQL_SERVER and PQL are both "pql". The value alone therefore cannot show which
	 * of the two roles was meant.
	 */
	public static final String MAP_SERVER = "map";
	
	public static final String LOGIN_SERVER = "login";
	public static final String LOGOUT_SERVER = "logout";
	
	public static final String EVENT_SERVER = "event";
	public static final String ACTION_SERVER ="action";
	
	public static final String WORLD_DB_SERVER ="world";
	
	public static final String KNOWLEDGEBASE_SERVER ="knowledgebase";
	
	public static final String REPORT_SERVER ="report";
	
	public static final String USER_SERVER="user";
	
	public static final String WEB_SERVER="webMap";
	
	public static final String COLLECTORS_UTIL_SERVER="collectorsUtilities";
	public static final String SCHEDULER_SERVER="scheduler";
	
	public static final String FOLDERING_SERVER ="foldering";
	
	public static final String CORRELATION_SERVER = "correlation";
	
	/**
	 * The literal "serverLogic" does not follow the word order of the field name, so match on the
	 * constant, not on a string built from the name.
	 */
	public static final String LOGICALOBJECT_SERVER = "serverLogic";
	
	public static final String CATEGORY_SERVER ="category";
	
	public static final String PQL_SERVER="pql";
	
	public static final String HISTORY_SERVER = "history";
	
	/**
	 * The only server name here with a capital first letter; a case-sensitive comparison with
	 * "properties" fails.
	 */
	public static final String PROPERTIES_SERVER="Properties";
	
	public static final String JMS_SERVER = "jms";
	
	//actions
	public static final String CMD_BEFORE_DELETE_PQL="beforeDeletePql";
	public static final String CMD_BEFORE_DELETE_CLASS="beforeDeleteClass";
    public static final String CMD_ARE_MY_VIEWS_CHANGED="areMyViewsChanged";
	public static final String PARAM_TIME="paramTime";
	
	public static final String REGISTER_PATH_LINK ="registerPathLink";
	/**
	 * The literal, "getPathMangerNames", is spelled differently from the field name; peers must
	 * send exactly this string, so always use the constant.
	 */
	public static final String GET_PATH_NAMES ="getPathMangerNames";
	public static final String GET_LINK_PATH_NOT_REGISTERD = "getLinkPathNotRegisterd";
	public static final String GET_LINK_PATH= "getLinkPath";
	
	public static final String GET_USER_EVENTS ="getUserEvents";
	public static final String GET_SYMBOL="getSymbol";
	public static final String GET_PQL_DEFENITION="getPqlDefenition";
	public static final String GET_ALL_PQL_DEFENITIONS="getAllPqlDefenitions";
	public static final String GET_PQL_ID_BY_NAME="getPqlIdByName";
	public static final String GET_PQL_ALL_VISIBLE_IDS="getPQLAllVisibleIds";
	/**
	 * The literal is "getPQLResults" and has no trace of the "with format" in the field name; the
	 * format travels separately, under RESULT_FORMAT_REQ.
	 */
	public static final String GET_PQL_RESULTS_WITH_FORMAT="getPQLResults";
	public static final String CALC_AND_GET_PQL="calcAndGetPQL";
	public static final String PQL_GET_RELATIVES="getObjectsRelatives";
	public static final String GET_PQL_WHOLE_LAYER = "getPQLWithWholeLayerFormat";     
	public static final String GET_TQL_RESULT_COUNT = "getTqlResultCount";     
	public static final String GET_TQL_RESULT_COUNT_AD_HOC = "getTqlResultCountAdHoc";     
	
	public static final String NODE_NUMBER ="nodeNumber";
	public static final String NODE_FORMAT="nodeFormat";
	public static final String NODE_RES="nodeResults";
	public static final String OBJECT_RELATIVES="objectRelatives";
	public static final String RESULT_FORMAT_REQ="withResultFormat";
	public static final String NODE_NUMBERS_REQ="otherNodeNumbers";
	/**
	 * "objectIds" is also the value of OBJECTS_MULTI_IDS and HISTORY_PARAM_HISTORY_IDS, so any of
	 * the three names reads and writes the same request parameter.
	 */
	public static final String OBJECTS_IDS_REQ="objectIds";
	public static final String RECALC_REQ="recalc";
	public static final String GET_VIEW_DEFENITION="getViewDefenition";
	public static final String CALC_TOM_SAWYER="calcTomSawyer";
	public static final String RECALCULATE_LAYER = "recalculateLayer";
	
    /**
     * Holds the same literal, "cmd", as COLLECTORS_COMMAND, so both name one request key and a
     * value stored through either is read back through the other.
     */
    public static final String COMMAND ="cmd";
    public static final String GET_OBJECT_ATTRIBUTES="getObjectAttr";
    public static final String GET_OBJECT_ATTRIBUTES_WEB="getObjectAttrWeb";
    public static final String GET_OBJECT_ATTRIBUTES_WITH_LAYOUT="getObjectAttrWLO";
    public static final String CREATE_VIEW="createView";
    public static final String CREATE_PQL="createPQL";
    public static final String CREATE_OBJECT="createObject";
    public static final String UPDATE_OBJECT="updateObject";
    public static final String UPDATE_OBJECT_BULK="updateObjectBulk";
    public static final String GET_LAYER="getLayer";
    public static final String GET_SYMBOL_FROM_VIEW="getSymbolFromView";
    /**
     * The literal's mixed case, "getLayerWithPAth", is significant under exact matching and
     * differs from a camel-case rendering of the field name.
     */
    public static final String GET_LAYER_WITH_PATH ="getLayerWithPAth";
    /**
     * The literal is "getSymbolyPath", not a rendering of the field name; peers must send exactly
     * this string.
     */
    public static final String GET_SYMBOL_BY_PATH="getSymbolyPath";
    /**
     * Short literal "getAll"; it differs from GET_PQL_VIEWS ("getAllPql"), though a startsWith
     * test on "getAll" would match both.
     */
    public static final String GET_ALL_VIEWS="getAll";
    public static final String GET_PQL_VIEWS="getAllPql";

    public static final String PQL="pql";
    public static final String PQL_NAME="pqlName";
    public static final String PQL_FORMAT="pqlFormat";

    
    /**
     * The same literal, "id", as BASE_IMPACT_ID.
     */
    public static final String ID="id";
    public static final String SYMBOL_ID="symbolId";
    public static final String LEVEL="level";
    /**
     * "data" is also the value of DATA and ATTR_ASSET_REPORT_VALUE. If two of these are put into
     * the same map, the second put replaces the first, because the keys are equal strings.
     */
    public static final String CHANGED_DATA="data";
    public static final String OBJECT_DATA="object";
    public static final String GET_SEVIRITY="getSevirity";
    public static final String GET_KNOWLEDGE="getKnowledge";
    public static final String GET_PQL_MAP="getPqlMap";
    public static final String GET_UPDATED_SYMBOLS="getUpdatedSymbols";
    public static final String GET_UPDATED_EVENTS="getUpdatedEvents";
    public static final String SAVE ="save";
    public static final String SYMBOLS="symbols";
    
    public static final String GET_IMAGES="getImages";
    public static final String REMOVE_OBJECT="removeObject";
    public static final String UPDATE_PQL="updatePql";
    
    public static final String DELETE_PQL="deletePql";
    public static final String DELETE_VIEW ="deleteView";
    public static final String UPDATE_VIEW ="updateView";
    
    public static final String GET_VIEWS_OF_PQL="getViewsOfPql";
    public static final String GET_EVENTS_OF_VIEW="getEventsOfView";
    public static final String GET_EVENTS_TREE="getEventsTree";
    public static final String GET_RAW_EVENTS_TREE="getRawEventsTree";
    public static final String SET_ACK_TREE="setAckTree";
    public static final String REFRESH_VIEW="refreshView";
    /**
     * An all lower-case literal, "getmyviews"; a comparison with a camel-case "getMyViews" fails
     * unless it ignores case.
     */
    public static final String GET_MY_VIEWS="getmyviews";
    /**
     * "objectLayout" is a different string from CMD_GET_OBJECTS_LAYOUT ("getObjectLayout"), so the
     * two are not interchangeable.
     */
    public static final String OBJECT_LAYOUT = "objectLayout";
    public static final String GET_TREE_SYMBOL="getTreeSymbol";
    public static final String GET_TREE_OBJECT="getTreeObject";
	public static final String DELETE_BULK="deleteBulk";
	public static final String SHOW_CORE ="showCore";
	public static final String SHOW_IMPACT ="showImpact";
	/**
	 * "ruleName" is also the value of TOPOLOGY_RULE_NAME and SERVER_DATA_RULE_NAME, so all three
	 * name one parameter key.
	 */
	public static final String RULE_NAME ="ruleName";
	public static final String PQL_NODE_NUMBER ="pqlNodeNumber";

	
	
	public static final String SAVE_MANUALS ="saveManuals";
	
	/**
	 * Equal to UPDATE_PROFILE in the users section ("updateProfile"), so a dispatcher that
	 * switches on the string sees the two as a single command.
	 */
	public static final String UPDATE_USER_PROFILE = "updateProfile";
	
	public static final String GET_ACTIVE_USERS="getActiveUsers";

	public static final String GET_ALL_USER_OBJECTS="getAllUserObjects";
	public static final String UPDATE_USER_OBJECTS="updateUserObjects";
	
	public static final String REMOVE_USER_OBJECTS="removeUserObjects";
	
	public static final String UPDATE_VIEW_PROFILE="updateViewProfile";
	/**
	 * The mixed-case literal "getavAilabilityLayer" must be sent exactly as written, since the
	 * comparison is case-sensitive.
	 */
	public static final String GET_AVAILABILITY_LAYER="getavAilabilityLayer";
	
	public static final String FIND_OBJECT="findObject";
	public static final String GET_LINKN_LAYER="getLinkNLayer";
	public static final String GET_LAYER_UNDER_LINK="getLayerUnderLink";
	
	public static final String GET_ALL_EVENTS_OF_USER="getAllEventsOfUser";
	public static final String GET_ALL_EVENTS_BULK="getAllEventsBulk";
	public static final String GET_ALL_EVENTS_BULK_FOR_FOLDER="getAllEventsBulkForFolder";
	public static final String GET_ALL_USER_QUEUES="getAllUserQueues";
	public static final String GET_SLO_DEFAULTS="getSloDefaults";

	
	
	/**
	 * The reload command comes with three flag keys, for icons, menus and config, declared just
	 * below; they are separate keys, so each one can be set on its own in a request.
	 */
	public static final String CMD_RELOAD_CONFIG_FILES="reloadConfigFiles";
	public static final String RELOAD_ICON_PARAM="reloadIconParam";
	public static final String RELOAD_MENU_PARAM="reloadMenuParam";
	public static final String RELOAD_CONFIG_PARAM="reloadConfigParam";
	
	public static final String CMD_CREATE_VIEW_BULK="createViewBulk";
	public static final String CMD_CREATE_PQL_BULK="createPqlBulk";
	public static final String CMD_SAVE_LAYER_PROPERTIES = "saveLayerProperties";
	public static final String CMD_GET_LAYER_PROPERTIES = "getLayerProperties";
	public static final String CMD_SAVE_LABEL ="saveLabel";
	public static final String CMD_GET_LAYER_DATA ="getLayerData";
	public static final String CMD_RECALC_PQL = "reCalcPql";
	
	public static final String PARAM_END1="paramEnd1";
	public static final String PARAM_END2="paramEnd2";
	public static final String PARAM_NAME="paramName";
	public static final String QUICK_FILTER ="quickFilter";
	public static final String PARAM_KEY="paramKey";
	public static final String IS_EDITABLE ="isEditable";
	public static final String IS_VISIBLE ="isVisible";
	/**
	 * The literal ends in "Exists" while the field name ends in EXIST.
	 */
	public static final String IS_VIEW_EXIST ="isViewExists";
    public static final String IS_WITH_TYPEDEF="isWithTypeDef";
    public static final String IS_RAW = "isRaw"; 
    public static final String WITH_CORR_FILTER = "withCorrFilter";
    
    
    public static final String FILTER="filter";
    public static final String START="start";
    public static final String SIZE="size";
    public static final String GET_FOLDER_LAYER="getFolderLayer";
    
    public static final String CMD_GET_OBJECTS_LAYOUT = "getObjectLayout";
    /**
     * "ids" is also the value of BASE_IMPACT_IDS_LAYOUT, so the same word appears both as a
     * parameter key and as a layout value.
     */
    public static final String PARAM_OBJECT_IDS = "ids";
    public static final String PARAM_LAYOUT = "layout";
	
    /*autograph*/
    public static final String PATTERN_ID = "patternId";
    public static final String CREATE_VIEW_DEFINITION="createViewDefinition";
    public static final String GET_VIEW_DEFINITION_BY_ID ="getViewDefinitionById";
    /**
     * The literal is spelled "getViewDefiniitonByName"; the sibling constants use "Definition", so
     * use this constant rather than composing the string.
     */
    public static final String GET_VIEW_DEFINITION_BY_NAME="getViewDefiniitonByName";
    public static final String UPDATE_VIEW_DEFINITION="updateViewDefinition";
    
	public static final String CMD_SAVE_VIEW_LAYER_PROPERTIES = "saveViewLayerProperties";
	
    public static final String CREATE_USER_LINK="createUserLink";
    public static final String DELETE_USER_LINK="deleteUserLink";
    public static final String GET_UPDATED_RESOURCES="getUpdatedResources";
    public static final String GET_USER_EVENTS_INDICATORS="getUserEventsIndicators";
    
    public static final String GET_EMPTY_XML="getEmptyXml";
    
    public static final String GET_PATCHES="getPatches";
    public static final String GET_VERSIONS="getVersions";
    public static final String PARAM_VERSION = "version";
    public static final String NODE_LOGICAL_ID="nodeLogicalId";
    
    public static final String GET_INSTANCES_COUNT="getInstancesCount";
    /**
     * "className" is the literal of four constants: this one, CLASS_NAME, KB_PARAM_CLASS_NAME and
     * REPORT_CLASS_NAME. Each of them reads and writes the same key.
     */
    public static final String GET_INST_COUNT_CLASS_NAME="className";
    
    /**
     * The literal is singular, "getViewAsXml", while the field name says all views.
     */
    public static final String CMD_GET_ALL_VIEWS_AS_XML = "getViewAsXml";
    public static final String CMD_GET_ALL_VIEWS_NAMES = "getAllViewsNames";
    public static final String CMD_SINGLE_VIEW_AS_XML = "getSingleViewXml";
    public static final String PARAM_VIEWNAME = "viewName";
    
    public static final String CMD_LOAD_PATTERN="loadPattern";
    public static final String CMD_GET_TQLS="getTqls";
    public static final String CMD_GET_UI_DATA="getUIData";
    public static final String CMD_GET_SCRIPT_NAMES="getScriptNames";
    public static final String CMD_GET_PATTERN_STATS="getPatternStatistics";
    public static final String CMD_GET_MODULE_STATS="getModuleStatistics";
    public static final String CMD_GET_PATTERN_SOURCE_IDS="getPatternSourceIds";
    /**
     * The literal says "Source", "getPatternSourceObjsData", while the field name says DEST; match
     * on the literal through the constant.
     */
    public static final String CMD_GET_PATTERN_DEST_DATA="getPatternSourceObjsData";
    public static final String CMD_RESET_PATTERN_STATS="resetPatternStatistics";
    public static final String CMD_RESET_MODULE_STATS="resetModuleStatistics";
    public static final String CMD_REMOVE_DISCOVERY_TQL="removeDiscoveryTql";
    public static final String CMD_GET_DISCOVERY_PATTERNS_FOR_TRIGGER="getDiscoveryPatternsForTrigger";
    public static final String CMD_UNDISPATCH_PATTERN="undispatchPattern";
    public static final String CMD_DISPATCH_PATTERN="dispatchPattern";

    public static final String PARAM_DISCOVERY_PATTERN_ID="discoveryPatternId";
    public static final String PARAM_DISCOVERY_MODULE="discoveryModule";
    public static final String PARAM_TQL_NAME="discoveryTqlName";
    public static final String PARAM_LABEL_QUERY="labelQuery";
    public static final String PARAM_CMDB_OBJECTS="cmdbObjs";
    public static final String PARAM_ATTR_NAME="paramAttrName";
    public static final String PARAM_ATTR_VALUE="paramAttrValue";
    public static final String ADDITIONAL_PARAMS="additionalParams";
    /**
     * Unlike most commands, the literal itself carries a "cmd" prefix: "cmdGetSymbolAttributes".
     */
    public static final String CMD_GET_SYMBOL_ATTRIBUTES="cmdGetSymbolAttributes";

    
    public static final String GET_CUSTOMER_KEY="getCustomerKey";
    public static final String SET_CUSTOMER_KEY="setCustomerKey";
    
    public static final String GET_CATEGORY_NAMES_SYMBOL="getCategoryNamesSymbol";
    /**
     * The literal is "getcategoryamesFolder", which differs in case and spelling from
     * GET_CATEGORY_NAMES_SYMBOL's pattern; send it exactly as written.
     */
    public static final String GET_CATEGORY_NAMES_FOLDER="getcategoryamesFolder";
    
    public static final String GET_ALL_CATEGORIES="getAllCategories";
    
    public static final String GET_VIEW_DELETE_AFTER_CATEGORY="getViewDeleteAfterCategory";
    
    public static final String GO_TO_SYMBOL="goToSymbol";
    public static final String GET_PATH_TO_OBJECT="getPathToObject";
    
    public static final String SHOW_BASE_ROOT_CAUSE_OBJ="showBaseRootCauseOfObj";
    public static final String SHOW_BASE_ROOT_CAUSE_LINK="showBaseRootCauseOfLink";
    public static final String SHOW_ROOT_CAUSE_FROM_BASE="showBaseRootCauseFromBase";
    public static final String REMOVE_ROOT_CAUSE_RESULTS="removeRootCauseResults";
    
    public static final String GET_VIEWS_OF_EVENT="getViewsOfEvent";
    public static final String ASCENDING ="ascending";
    
    public static final String GET_ALL_DOMAINS = "getAllDomains";
    public static final String UPDATE_ALL_DOMAINS = "updateAllDomains";
    
  
    /**
     * The literal is upper case and equal to the field name itself, unlike the camel-case command
     * strings around it.
     */
    public static final String GET_OBJECT_CLASS = "GET_OBJECT_CLASS";
    
    public static final String LAYER_DATA= "layerData";
    public static final String VIEW_ID = "viewId";
    public static final String VIEW_ID_TO_FIND="viewIdToFind";
    
    public static final String WITH_INDICATOR="withIndicator";
    public static final String TYPE_DEFS = "type_defs";
    public static final String CLASS_CATEGORY_DEFINITION = "categoryDefinition";
    public static final String ATTRIBUTE_DEFS = "attributes_defs";
    
    public static final String LAYER_ID = "layerId";
    public static final String LAYER_WIDTH="layerWidth";
    /**
     * The key is "layerHight", which is paired with LAYER_WIDTH; readers and writers must both use
     * this exact spelling.
     */
    public static final String LAYER_HIGHT = "layerHight";
    
    public static final String TASK_CLASS_NAME = "taskClassName";
    public static final String TASK_ID = "taskId";
    
    
    
   
    public static final String GET_GUI_INFO ="getGuiInfo";
    public static final String GET_PQLS_LIST="getPQLNames";
    
    /**
     * "/gui" starts with a slash; GUI_SUBSYSTEM is "gui" without one, so the two are not equal
     * strings.
     */
    public static final String IMAGE_PATH="/gui";
    public static final String IMAGE_CLASS_NAME="image";
    public static final String IMAGE_ATTR_NAME="name";
    public static final String IMAGE_FOLDER="folder";
    
    
    public static final String MAP_SERVER_ERROR = "operation of mapServer failed!!";
    /**
     * Same literal, "user", as USER_SERVER.
     */
    public static final String USER_NAME="user";
    public static final String PASSWORD="password";
    public static final String NEW_PASSWORD="newpassword";
    public static final String OLD_PASSWORD="oldpassword";
    /**
     * Upper case "FALSE": String.equals with "false" fails, while equalsIgnoreCase and
     * Boolean.parseBoolean both treat it as false.
     */
    public static final String LOGIN_FALIED="FALSE";

    
    
    public static final int  MAGIC_CODE=-9999; 
    //***************************Event Server  **************************************
    public static final String IS_READY="isReady";
	public static final String SEND_EVENT="sendEvent";
	public static final String REGISTER_DURABLE_SUBSCRIBER="registerDurableSubscriber";
	public static final String UNREGISTER_DURABLE_SUBSCRIBER="unRegisterDurableSubscriber";
	public static final String DURABLE_RECEIVE_EVENT="durableReceiveEvent";
	public static final String UPDATE_ACTIVE_EVENTS="updateActiveEvents";
	public static final String DELETE_ACTIVE_EVENTS = "deleteActiveEvents";
	public static final String GET_ACTIVE_EVENTS = "getActiveEvents";
	public static final String GET_ACTIVE_EVENT_ATTRIBUTES = "getActiveEventAttributes";
	public static final String GET_RAW_EVENTS_BY_ACTIVE_EVENT = "getRawEventByActiveEvent";
	public static final String GET_RAW_EVENTS_BY_OBJECT = "getRawEventByObject";
	public static final String GET_RAW_EVENT_ATTRIBUTES = "getRawEventAttributes";
	public static final String ACK_OBJECT = "ackObject";
	//rules
	public static final String RETRIRVE_EVENT_BASIC_RULES = "retrieveEventBasicRules";
	/**
	 * Together with the retrieve constant above and the default one below, this forms a triple of
	 * retrieveX, updateX and retrieveDefaultX. The same triple repeats for time rules, the message
	 * catalog and internal ids. The field names spell the verb RETRIRVE, while every literal uses
	 * "retrieve".
	 */
	public static final String UPDATE_EVENT_BASIC_RULES = "updateEventBasicRules";
	public static final String RETRIRVE_DEFAULT_EVENT_BASIC_RULES = "retrieveDefaultEventBasicRules";
	
	public static final String RETRIRVE_EVENT_TIME_RULES = "retrieveEventTimeRules";
	public static final String UPDATE_EVENT_TIME_RULES = "updateEventTimeRules";
	public static final String RETRIRVE_DEFAULT_EVENT_TIME_RULES = "retrieveDefaultEventTimeRules";
	
	public static final String RETRIRVE_MESSAGE_CATALOG = "retrieveMessageCatalog";
	public static final String UPDATE_MESSAGE_CATALOG = "updateMessageCatalog";
	public static final String RETRIRVE_DEFAULT_MESSAGE_CATALOG = "retrieveDefaultMessageCatalog";
	
	public static final String RETRIRVE_INTERNAL_IDS = "retrieveInternalIds";
	public static final String UPDATE_INTERNAL_IDS = "updateInternalIds";
	public static final String RETRIRVE_DEFAULT_INTERNAL_IDS = "retrieveDefaultInternalIds";
	
	
	public static final String CLEAR_OBJECT="clearObject";
	
	
	/****************Actions***********************/
	
	public static final String RETRIRVE_ACTIONS = "retrieveActions";
	public static final String INVOKE_ACTION = "invokeAction";
	public static final String GET_ACTION_LIST_BY_CATEGORY="getActionListByCategory";
	
	public static final String GET_GUI_JOB="getGuiJob";
	public static final String ADD_JOB="addJob";
	public static final String UPDATE_JOB="updateJob";
	public static final String REMOVE_JOB="removeJob";
	
	public static final String ADD_PROVIDER_REPOSITORY="addProviderRepository";
	public static final String UPDATE_PROVIDER_REPOSITORY="updateProviderRepository";
	public static final String REMOVE_PROVIDER_REPOSITORY="removeProviderRepository";
	
	public static final String UPDATE_CATEGORIES="updateCategories";
	public static final String BEFORE_DELETE_CATEGORY="beforeDeleteCategory";
	
	/*****************CONSTES***********************/
	public static final String EVENT_ERROR="An operation within the event failed!";
	/**
	 * Event keys from here down to LIMIT are distinct except CLASS_NAME and OBJECT_ID, whose
	 * literals are shared with constants in other sections ("className" and "objectId").
	 */
	public static final String ACTIVE_EVENT_ID = "activeEventId";
	public static final String RAW_EVENT_ID = "rawEventId";
	public static final String CATEGORY = "category";
	public static final String SUBSYSTEM = "subsystem";
	public static final String EVENT_ID = "eventId";
	public static final String GROUP_ID ="groupId";
	public static final String DATE="date";
	public static final String SEVERITY="severity";
	public static final String CLASS_NAME = "className";
	/**
	 * "objectId" is also the value of REPORT_OBJECT_ID and HISTORY_PARAM_OBJECT_ID.
	 */
	public static final String OBJECT_ID = "objectId";
	public static final String OBJECT_ID_TYPE = "objectIdType";
	public static final String OBJECT_ID_IS_LINK = "objectIdIsLink";
	public static final String PRIORITY = "priority";
	public static final String MSG ="msg";
	public static final String DATA = "data";
	public static final String NAME = "name";
	public static final String SELECTOR="selector";
	public static final String DURABLE_SUBSCRIBER_ID = "durableSubscriberId";
	public static final String TIMEOUT = "timeout";
	public static final String LIMIT="limit";
	
	public static final String ACTIVE_EVENTS_VECTOR_XML= "activeEventsVectorXml";
	public static final String CATEGORY_VECTOR_XML = "categoryVectorXml";
	/**
	 * The literal is "activeEventStateHolderXml", which is longer than the field name suggests.
	 */
	public static final String ACTIVE_EVENT_XML = "activeEventStateHolderXml";
	public static final String OBJECT_STATE_HOLDER_XML = "objectStateHolderXml";
	public static final String OBJECT_STATE_HOLDER_VECTOR_XML = "objectStateHolderVectorXml";
	
	public static final String PROVIDER="provider";
	public static final String ACTION = "action";
	
	public static final String PARAM_HASH_TABLE_XML = "paramHashTableXml";
	public static final String JOB_XML = "jobXml";
	public static final String PROVIDER_REPOSITORY_XML = "providerRepositoryXml";
	//*********************Topology Rules *****************************/
	public static final int EVENT_BASIC = 1;
	/**
	 * Together with EVENT_BASIC, these are ten distinct powers of two from 1 to 512, one bit each,
	 * so any set of them packs into one int with | and is tested with &. For example, EVENT_BASIC
	 * | EVENT_TOPO_OBJECT | SLO gives 1 + 8 + 32 = 41, and 41 & EVENT_TOPO_OBJECT is 8, which is
	 * non-zero. All ten together give 1023.
	 */
	public static final int EVENT_TIME_ACTIVE_EVENT = 2;
	public static final int EVENT_TIME_OBJECT = 4;
	public static final int EVENT_TOPO_OBJECT = 8;
	public static final int EVENT_TOPO_USER = 16;
	/**
	 * Placed among the event flags but holding the highest bit, 512. A new flag must take an
	 * unused power of two, and 1024 is the next free one; reusing a value already listed would
	 * make the two flags indistinguishable in a mask.
	 */
	public static final int EVENT_TOPO_GROUP = 512;
	public static final int SLO = 32;
	public static final int MAP_VIEW = 64;
	public static final int SCHEDULER = 128;
	public static final int EVENT_TOPO_RANGE = 256;

	
	public static final String TOPOLOGY_RULE_NAME ="ruleName";
	public static final String RETRIRVE_TOPOLOGY_RULES = "retrieveTopologyRules";
	public static final String RETRIRVE_TOPOLOGY_RULE_BY_NAME = "retrieveTopologyRuleByName";
	public static final String CREATE_TOPOLOGY_RULE = "createTopologyRule";
	public static final String CREATE_TOPOLOGY_RULES = "createTopologyRules";
	public static final String UPDATE_TOPOLOGY_RULE = "updateTopologyRule";
	public static final String DELETE_TOPOLOGY_RULE = "deleteTopologyRule";
	
	public static final String SHOW_IMPACT_RULES_LIST="showImpactRulesList";
	public static final String SHOW_CORRELATION_RULES_LIST_OF_OBJ="showCorrRulesListOfObj";
	public static final String SHOW_CORRELATION_RULES_LIST_OF_LINK="showCorrRulesListOfLink";
	
	public static final String RETRIRVE_TOPOLOGY_RULES_DEFINITIONS = "retrieveTopologyRulesDefinitions";
	/**
	 * The only retrieve command in this group whose field name lacks the RETRIRVE prefix; the
	 * literal is still "retrieveTopologyRulesActiveInfo".
	 */
	public static final String TOPOLOGY_RULES_ACTIVE_INFO = "retrieveTopologyRulesActiveInfo";
	
	
	public static final String GET_BASE_ROOT_CAUSE ="getBaseRootCause";
	public static final String GET_BASE_IMPACT ="getBaseImpact";
	
	public static final String BASE_IMPACT_INPUT = "baseImpactInput";
	/**
	 * The filter and layout values are plain words. BASE_IMPACT_IDS_LAYOUT equals PARAM_OBJECT_IDS
	 * ("ids") and BASE_IMPACT_VIEWS_LAYOUT equals BASE_IMPACT_VIEWS ("views"), so which meaning
	 * applies depends on the key the value is read under.
	 */
	public static final String BASE_IMPACT_DEFAULT_LAYOUT = "default";
	public static final String BASE_IMPACT_FILTER_CLASS = "class";
	public static final String BASE_IMPACT_FILTER_VIEW = "view";
	public static final String BASE_IMPACT_NO_FILTER = "all";
	public static final String BASE_IMPACT_IDS_LAYOUT = "ids";
	public static final String BASE_IMPACT_VIEWS_LAYOUT = "views";
	
	public static final String BASE_IMPACT_ID = "id";
	public static final String BASE_IMPACT_VIEWS = "views";
	public static final String BASE_IMPACT_LABEL = "label";
	
	public static final String VIEW_CATEGORIES = "categories";
	
	
	//*********************Collectors *****************************/
	//client commands to server
	public static final String CMD_GET_ALL_PATTERN_NAMES="getAllPatterns";
	public static final String CMD_GET_ACTIVE_PATTERN_NAMES="getActivePatterns";
	public static final String CMD_GET_IN_ACTIVE_PATTERN_NAMES="getInActivePatterns";
	public static final String CMD_UPDATE_PATTERN_NAMES="updatePatterns";
	/**
	 * Same literal as CMD_UPDATE_PATTERN_NAMES, "updatePatterns"; a receiver that switches on the
	 * string handles both names as one command.
	 */
	public static final String CMD_UPDATE_PATTERNS="updatePatterns";
	public static final String CMD_UPDATE_MODULES="updateModules";
	/**
	 * Same literal as CMD_GET_ALL_PATTERN_NAMES, "getAllPatterns", so the two names send the same
	 * command.
	 */
	public static final String CMD_GET_PATTERNS="getAllPatterns";
	public static final String CMD_GET_PATTERNS_FOR_OBJECT="getPatternsForObject";
	public static final String CMD_GET_UNDISPATCH_PATTERNS_FOR_OBJECT="getUndispatchPatternsForObject";	
	public static final String CMD_GET_PARAMETERS="getParameters";
	public static final String CMD_UPDATE_PARAMETERS="updateParameters";
	public static final String CMD_GET_NEIGHBORS="getNeighbors";
	
	public static final String CMD_GET_LAYER_CLASSES = "getLayerClasses";
	public static final String CMD_GET_LAYER_BULK = "getLayerBulk";
	public static final String CMD_GET_NEXT_LAYER_BULK = "getNextLayerBulk";
	public static final String CMD_REMOVE_LAYER_BULK = "removeLayerBulk";
	/**
	 * "canSendResults" differs from CAN_SEND_RESULTS ("canSendResult") by its final letter, so
	 * String.equals between them is false and each side must use the same constant.
	 */
	public static final String CMD_CAN_SEND_RESULTS = "canSendResults";
	
	public static final String OBJECTS_MULTI_IDS = "objectIds";
	
	public static final String ACTIVE_PATTERNS="activePatterns";
	public static final String IN_ACTIVE_PATTERNS="inActivePatterns";
	public static final String STATIC_PATTERN_ID="staticPattern";
	public static final String PARAMETERS_ELEMENT="parametersElement";
	
	/**
	 * Equal to COMMAND ("cmd"), so collectors and servers read the command from one key.
	 */
	public static final String COLLECTORS_COMMAND="cmd";

	//common command to collectors
	public static final String PATTERN_START_SERVICE="WMI_Invoke_Start_Service";
	public static final String PATTERN_STOP_SERVICE="WMI_Invoke_Stop_Service";
	public static final String CAN_SEND_RESULTS="canSendResult";
	/**
	 * A status string that is distinct from both "canSendResult" and "canSendResults", so a reply
	 * carrying it never matches either command constant.
	 */
	public static final String RESULT_STATUS_NOT_POSSIBLE="notPossibleSendResult";
	//command that may come directly from servers - and all the collectors have to listen to them
	public static final String REFRESH_GUI_FILES="refresh_gui_files";
	
	//*********************Knowledge Base*************************//
	public static final String KB_CMD_GET_KB_XML ="getClassModel";
	/**
	 * The KB and CM command sets do not share literals: for example KB_CMD_REMOVE_CLASS is
	 * "removeClass" but CM_CMD_REMOVE_CLASS is "removeCmdbClass", so a receiver can tell the two
	 * families apart by the string alone.
	 */
	public static final String KB_CMD_SET_TYPE_DEF ="setTypeDefinition";
    public static final String KB_CMD_REMOVE_TYPE_DEF ="removeTypeDefinition";
    public static final String KB_CMD_SET_CLASS ="setClass";
    public static final String KB_CMD_REMOVE_CLASS ="removeClass";
    public static final String KB_CMD_CREATE_VALID_LINKS ="createValidLinks";
    public static final String KB_CMD_REMOVE_VALID_LINKS ="removeValidLinks";

    public static final String KB_PARAM_TYPE_DEF ="typeDef";
    public static final String KB_PARAM_CLASS_INFO="classInfo";
    public static final String KB_PARAM_VALID_LINKS="validLinks";
	public static final String KB_PARAM_IS_UPDATED="isUpdated";
    public static final String KB_PARAM_PROPERTY_NAME ="propertyName";
	public static final String KB_PARAM_ATRRIBUTE_NAME = "attributeName";
	public static final String KB_PARAM_CLASS_NAME = "className";
	
	public static final String CM_CMD_GET_CM_XML = "getCmdbClassModel";
	/**
	 * Distinct from CM_CMD_GET_CM_XML ("getCmdbClassModel") only by its "Bytes" suffix; an exact
	 * match keeps them separate.
	 */
	public static final String CM_CMD_GET_CM_BYTES = "getCmdbClassModelBytes";
	public static final String CM_CMD_IS_UPDATED = "isCmdbClassModelupdated";
	public static final String CM_CMD_SET_ENUM_TYPE_DEF = "setEnumTypeDefinition";
	public static final String CM_CMD_SET_LIST_TYPE_DEF = "setListTypeDefinition";
	public static final String CM_CMD_UPDATE_LIST_TYPE_DEF = "updateListTypeDefinition";
	public static final String CM_CMD_UPDATE_ENUM_TYPE_DEF = "updateEnumTypeDefinition";
	public static final String CM_CMD_REMOVE_TYPE_DEF = "removeCmdbTypeDefinition";
	public static final String CM_CMD_CREATE_CLASS = "createCmdbClass";
	public static final String CM_CMD_UPDATE_CLASS = "updateCmdbClass";
	public static final String CM_CMD_REMOVE_CLASS = "removeCmdbClass";
	public static final String CM_CMD_CREATE_VALID_LINKS = "createCmdbValidLinks";
	public static final String CM_CMD_REMOVE_VALID_LINKS = "removeCmdbValidLinks";
	/**
	 * These two literals start with a capital G, unlike the other camel-case commands; the
	 * comparison is case-sensitive.
	 */
	public static final String CM_GET_PROPERTY_AFFECTED_PATTERN = "GetPropertyAfftecedPattern";
	public static final String CM_GET_ENRICHMENT_NAMES_USING_ATTRIBUTES = "GetEnrichmentNamesUsingAttributes"; 
	public static final String CM_CLASS_INSTANCES_EXIST = "classInstancesExist";
	
	
	
	//*********************Users *************************//
	public static final String CREATE_USER ="createUser";
	public static final String UPDATE_USER = "updateUser";
	/**
	 * Same literal as UPDATE_USER_PROFILE, "updateProfile".
	 */
	public static final String UPDATE_PROFILE = "updateProfile";
	public static final String DELETE_USER = "deleteUser";
	public static final String GET_USER = "getUser";
	public static final String CHANGE_PASSWORD = "blablabla";
	public static final String IS_ENCRYPTED = "blabla";
	
	
	//********************* report *************************//
	public static final String GET_ALL_FUNCTIONS="getAllFunctions";
	public static final String GET_ALL_REPORTS="getAllReports";
	public static final String CREATE_REPORT="createReport";	
	public static final String UPDATE_REPORT="updateReport";
	public static final String DELETE_REPORT="deleteReport";
	public static final String GET_REPORT="getReport";
	public static final String GET_WEB_REPORT="getWebReport";
	public static final String GET_REPORT_DEF="getReportDefinition";
	public static final String REPORT_NAME="reportName";
	/**
	 * Same literal as PQL_NAME, "pqlName".
	 */
	public static final String REPORT_PQL_NAME="pqlName";
	public static final String REPORT_OBJECT_ID="objectId";
	public static final String REPORT_FORMAT="format";
	public static final String GET_REPORT_VIEW="getReportView";
	public static final String CREATE_REPORT_BULK="createReportBulk";
	public static final String GET_AVAILABLE_REPORT="getAvailableReport";
	public static final String GET_SLO_REPORT="getSloReport";
	public static final String REPORT_CLASS_NAME="className";
	
	public static final String GET_REPORT_FILES_INFO="getReportFilesInfo";
    public static final String GET_REPORT_FILE="getReportFile";
    public static final String REPORT_FILE_ID="reportFileId";
    public static final String SERVER_TIME="serverTime";
	
	public static final String CMD_GET_GOLD_MASTER_REPORT = "getGoldMasterReport";     
    public static final String GET_COMPARABLE_OBJECTS = "getComparableObjects";
	/**
	 * The literal "OidVector" starts upper case, unlike the neighbouring keys.
	 */
	public static final String OBJECT_ID_VECTOR = "OidVector";
	public static final String MASTER_OBJECT_ID = "masterOid";
	public static final String GOLD_MASTER_IS_SHOW_IDENTICAL = "isShowIdentical";  
	public static final String CMD_GET_VIEW_ASSET_REPORT_DB = "getViewAssetReportDB";
	public static final String CMD_GET_VIEW_ASSET_REPORT = "getViewAssetReport";
	public static final String CMD_GET_DEPENDENCY_REPORT = "getDependencyReport";
	public static final String CMD_GET_DEPENDENCY_REPORT_DB = "getDependencyReportDB";    
	public static final String CMD_GET_NEXT_VIEW_CHUNK = "getNextChunk";    
	public static final String CMD_GET_PREVIOUS_VIEW_CHUNK = "getPreviousChunk";
	public static final String CMD_GET_VIEW_CHUNK = "getChunk";    

	/**
	 * Chunk parameters are keyed per report: the serial number and size sit alongside
	 * PARAM_REPORT_ID, which identifies the report being read.
	 */
	public static final String PARAM_REPORT_CHUNK_SERIAL_NO = "reportChunkSerial";
	public static final String PARAM_REPORT_CHUNK_SIZE = "reportChunkSize";
	public static final String PARAM_REPORT_ID = "reportId";
	
	public static final String ATTR_ASSET_REPORT_VALUE = "data";
	/**
	 * Only "next" and "current" are defined as values of the chunk action key; stepping back has
	 * its own command, CMD_GET_PREVIOUS_VIEW_CHUNK, rather than an action value.
	 */
	public static final String PARAM_REPORT_CHUNK_ACTION = "chunkAction";
	public static final String PARAM_REPORT_CHUNK_ACTION_NEXT = "next";
	public static final String PARAM_REPORT_CHUNK_ACTION_CURRENT = "current";

	
	
	
	//*********************Server Data Rules *****************************/
	
	public static final String SERVER_DATA_RULE_NAME ="ruleName";
	public static final String RETRIRVE_SERVER_DATA_RULES = "retrieveServerDataRules";
	public static final String RETRIRVE_SERVER_DATA_RULE_BY_NAME = "retrieveServerDataRuleByName";
	public static final String CREATE_SERVER_DATA_RULE = "createServerDataRule";
	public static final String CREATE_SERVER_DATA_RULES = "createServerDataRules";
	public static final String UPDATE_SERVER_DATA_RULE = "updateServerDataRule";
	public static final String DELETE_SERVER_DATA_RULE = "deleteServerDataRule";
	public static final String RETRIRVE_SERVER_DATA_RULES_DEFINITIONS = "retrieveServerDataRulesDefinitions";
	public static final String DELETE_OBJECTS_OF_NON_ACTIVE_DATA_RULE = "deleteObjectsOfNonActiveRule";
	
	
	//*********************TM *****************************/
	public static final String TM_CMD_INIT="tmInit";
	/**
	 * Time-machine parameter keys are the command literal plus an underscore and a word. For
	 * example, "tmInit" gives "tmInit_From" and "tmInit_Till", so each key stays unique to its
	 * command.
	 */
	public static final String TM_PARAM_INIT_FROM="tmInit_From";
	public static final String TM_PARAM_INIT_TILL="tmInit_Till";
	public static final String TM_CMD_GET_INFO="tmGetInfo";
	public static final String TM_PARAM_GET_INFO_FROM="tmGetInfo_From";
	public static final String TM_PARAM_GET_INFO_LIMIT="tmGetInfo_Limit";
	public static final String TM_CMD_RUN_NEXT="tmRunNext";
	public static final String TM_PARAM_RUNNEXT_COUNT="tmRunNext_Count";
	public static final String TM_CMD_RUN_UNTIL="tmRunUntil";
	public static final String TM_PARAM_RUNUNTIL_TIME="tmRunUntil_Time";
	/**
	 * The on and off literals, "tmON" and "tmOFF", keep their upper-case suffixes, so they must be
	 * matched exactly.
	 */
	public static final String TM_CMD_ON="tmON";
	public static final String TM_CMD_OFF="tmOFF";
	
	
	

	/**
	 * A one-character comma. String.split reads its argument as a regular expression, and a comma
	 * has no special meaning there, so "a,b,c".split(STRING_DELIMITER) gives three parts. Trailing
	 * empty parts are dropped, so "a,b,".split(STRING_DELIMITER) gives only "a" and "b".
	 */
	public static final String STRING_DELIMITER = ",";
	public static final String KB_ATTRIBUTE_INFO = "attributeInfo";
	
	//scheduler 
	public static final String SCH_CMD_CREATE_JOBS = "createJobs";
	public static final String SCH_CMD_UPDATE_JOBS = "updateJobs";
	public static final String SCH_CMD_REMOVE_JOBS = "removeJobs";
	public static final String SCH_CMD_GET_JOBS = "getJobs";
	public static final String SCH_CMD_GET_ACTION_DEF = "getActionDefinitions";
	
	public static final String SCH_PARAM_JOBS = "jobs";
	
	
	
	//foldering
	
	public static final String SOAP_SDK = "soapSDK";
	public static final String XML_SDK ="xmlSDK";
	
	public static final String CREATE_FOLDER ="createFolder";
	public static final String UPDATE_FOLDER_NAME ="updateFolderName";
	public static final String DELETE_FOLDER ="deleteFolder";
	/**
	 * The literal begins with "create", "createFolderPosition", while the field name says update;
	 * peers must send this exact string.
	 */
	public static final String UPDATE_FOLDER_POSITION ="createFolderPosition";
	public static final String CREATE_DEFINITIONS="createDefinitions";
	public static final String GET_ALL_FOLDERS="getAllFolders";
	public static final String MODE="mode";
	public static final String PARENT_ID="parentId";
    
	public static final String GUI_SUBSYSTEM = "gui";
	
	public static final String UNIQUE_ID="uniqueId";
	
	public static final String LINK_NODE_NUMBER="linkNodeNumber";
	/**
	 * "end1" and "end2" differ from PARAM_END1 and PARAM_END2 ("paramEnd1" and "paramEnd2"), so
	 * the two pairs are separate keys.
	 */
	public static final String END1 ="end1";
	public static final String END2 ="end2";
	public static final String LINK_ENDS_CLASS = "linkEndsClass";
	
	//acl
	
	public static final String ACL_CMD_INIT_MODEL ="initModel";
	public static final String ACL_CMD_GET_CONTROLLER="getController";
	public static final String ACL_CMD_UPDATE_MODEL="updateAcl";
	
	public static final String ACL_PARAM_MODEL = "model";
	//history server
	public static final String HISTORY_CMD_SAVE_SNAPSHOT="saveSnapshot";
	/**
	 * Snapshots can be removed singly, through HISTORY_CMD_REMOVE_SNAPSHOT, or by view, through
	 * the by-view command below, which pairs with HISTORY_PARAM_VIEW_ID.
	 */
	public static final String HISTORY_CMD_UPDATE_SNAPSHOT="updateSnapshot";
	public static final String HISTORY_CMD_REMOVE_SNAPSHOT="removeSnapshot";
	public static final String HISTORY_CMD_REMOVE_SNAPSHOT_BY_VIEW="removeSnapshotByView";
	
	public static final String HISTORY_CMD_GET_SNAPSHOT_ALL="getSnapshotAll";
	public static final String HISTORY_CMD_GET_COMPARED_SNAPSHOT="getComparedSnapshot";
	public static final String HISTORY_CMD_GET_COMPARED_VIEW="getComparedView";
	public static final String HISTORY_CMD_GET_SNAPSHOT_OBJECT_DATA="getSnapshotObjectData";
	/**
	 * Same literal as VIEW_ID ("viewId"); HISTORY_PARAM_VIEW_NAME likewise equals PARAM_VIEWNAME
	 * ("viewName").
	 */
	public static final String HISTORY_PARAM_VIEW_ID="viewId";
	public static final String HISTORY_PARAM_VIEW_NAME="viewName";
	public static final String HISTORY_PARAM_SNAPSHOT_DESCRIPTION="description";
	public static final String HISTORY_PARAM_SNAPSHOT_NOTE="note";
	public static final String HISTORY_PARAM_SNAPSHOTS="snapshots";
	public static final String HISTORY_PARAM_SNAPSHOT_IDS="snapshotIds";
	public static final String HISTORY_PARAM_SNAPSHOT_ID="snapshotId";
	public static final String HISTORY_PARAM_OBJECT_ID="objectId";
	
	public static final String HISTORY_CMD_GET_HISTORY="getHistory";
	public static final String HISTORY_CMD_GET_BLOB_IDS="getBlobIds";
	public static final String HISTORY_CMD_GET_BLOBS="getBlobs";
	/**
	 * "objectIds" here equals OBJECTS_IDS_REQ and OBJECTS_MULTI_IDS, while HISTORY_PARAM_OBJECT_ID
	 * is the singular "objectId".
	 */
	public static final String HISTORY_PARAM_HISTORY_IDS="objectIds";
	public static final String HISTORY_PARAM_HISTORY_ATTRS="attrNames";
	public static final String HISTORY_PARAM_HISTORY_DATE_FROM="dateFrom";
	public static final String HISTORY_PARAM_HISTORY_DATE_TO="dateTo";
	public static final String HISTORY_PARAM_HISTORY_BLOB_IDS="blobIds";
	
	public static final String PROPERTIES_PARAM_LOCALE="locale";
	
	
	/**
	 * A non-null string, not Java null, so a check for this marker must use String.equals; a test
	 * of value == null never matches it.
	 */
	public static final String ICON_NULL_VALUE="--null--";

	
	//MAIL PARAMS
	public static final String MAIL_FROM="mailFrom";
	public static final String MAIL_RECIPIENTS="recipients";
	public static final String MAIL_SUBJECT="subject";
	public static final String MAIL_TEXT="text";

	public static final String ERROR="error";
	public static final String INTERNAL_WEB_ERROR = "appWebError";
	 
	
	/**
	 * Class qualifier and property names are upper case except CLASS_DEFAULT_LABEL
	 * ("display_label"), so a lookup that upper-cases names first would miss that one.
	 */
	public static final String CLASS_TAGS="TAGS";
	public static final String BIDIRECTED_LINK="BIDIRECTED_LINK";
	public static final String CLASS_DEFAULT_LABEL ="display_label";
	public static final String CLASS_FAMILY_ICON ="FAMILY_ICON";
	public static final String CLASS_BODY_ICON ="BODY_ICON";
	public static final String CLASS_LINK_PATTERN ="LINK_PATTERN";
	public static final String CLASS_LINK_WEIGHT="LINK_WEIGHT";
	public static final String CLASS_SHAPE_PROPERTIES = "SHAPE_PROPERTIES";
	public static final String CLASS_MENU = "MENU";
	public static final String CLASS_ICON_PROPERTIES = "ICON_PROPERTIES";
	
	public static final String ATTRIBUTE_LIST="LIST";
	public static final String ATTRIBUTE_STATIC="STATIC";
	public static final String ATTRIBUTE_INDEX="INDEX";
	public static final String ATTRIBUTE_SAVE_HISTORY="SAVE_HISTORY";
	public static final String ATTRIBUTE_ASSET="ASSET";
	public static final String ATTRIBUTE_COMPARABLE="COMPARABLE";
	
    /**
     * Contains a space, "SEND EVENT"; splitting a qualifier list on whitespace would break it into
     * two tokens that match nothing.
     */
    public static final String SEND_EVENT_CLASS_QUALIFIER="SEND EVENT";
    
	public static final String COMPLEX_ATTRIBUTE="PLACE_HOLDER";
	public static final String METHOD_CONFIRMATION="CONFIRMATION";
	//data items tags
	public static final String CLASS_NAME_DATA_ITEM="class-name";
	public static final String DATA_ITEM_FUNCTION="FUNCTION";
	
	/**
	 * Each colour uses Color(int, int, int), which makes it opaque (alpha 255) and throws
	 * IllegalArgumentException for any component outside 0 to 255. Thrown here, that would make
	 * class initialisation fail with ExceptionInInitializerError, and later uses of the
	 * non-inlined fields would then fail too. This yellow is (255,255,125), not equal to
	 * Color.YELLOW (255,255,0).
	 */
	public static final Color YELLOW = new Color(255,255,125);
	/**
	 * (255,100,100) is not equal to Color.RED (255,0,0), so an equals test against the AWT
	 * constant fails.
	 */
	public static final Color RED =new Color (255,100,100); 
	/**
	 * (63,216,63) differs from Color.GREEN (0,255,0).
	 */
	public static final Color GREEN= new Color (63,216,63);
	/**
	 * (255,153,51) differs from Color.ORANGE (255,200,0).
	 */
	public static final Color ORANGE =new Color (255, 153, 51);
	public static final Color OLIVE=new Color (153,204,102);
	/**
	 * (128,128,128) is equal to Color.GRAY under Color.equals.
	 */
	public static final Color GRAY =new Color (128,128,128);
	/**
	 * (0,0,0) equals Color.BLACK, so a colour holding this value cannot be told apart from real
	 * black with equals.
	 */
	public static final Color NO_COLOR =new Color (0,0,0);
	
	/**
	 * Upper-case initial literals such as "MamStandAlone" are matched case-sensitively.
	 * MAM_URL_PARAMETER and MAM_HTTP_URL_PARAMETER are different keys ("MamURL" and "MamHttpURL").
	 */
	public static final String MAM_STANDALONE_PARAMTER = "MamStandAlone"; 
	public static final String MAM_URL_PARAMETER = "MamURL";
	public static final String MAM_HTTP_URL_PARAMETER = "MamHttpURL";
	public static final String PARAM_PACKAGE_NAME = "packageName";

	public static final String CMD_UPDATE_DISCOVERY_PATTERN = "updateDiscoveryPattern";
	public static final String VIEW_SYS_SERVICE_NAME="ViewSys";
	
	/**
	 * The retry keys are spelled "mamControllRetriesNum" and "mamControllInterval"; use the
	 * constants, since the literals differ from the field names.
	 */
	public static final String MAM_CONTROL_RETRIES_NUMBER = "mamControllRetriesNum";
	public static final String MAM_CONTROL_RETRIES_INTERVAL= "mamControllInterval";
	public static final String PARAM_IS_CURRENT_DESTINATIONS_REQUESTED="isCurrentDestRequested";
	public static final String CMD_GET_ALL_DISCOVERY_RESOURCES="getDiscoveryResources";
	/**
	 * A parameter key whose literal, "getResourceType", reads like a command name. It is still
	 * distinct from every command literal in the class, so no dispatch compare confuses the two.
	 */
	public static final String PARAM_RESOURCE_TYPE="getResourceType";
	public static final String CMD_GET_DISCOVERY_RESOURCE_DATA="getResourceData";
	public static final String PARAM_RESOURCE_NAME="resourceName";
	/**
	 * An update sends the resource name under PARAM_RESOURCE_NAME and the replacement content
	 * under PARAM_NEW_RESOURCE_DATA, the key declared just below.
	 */
	public static final String CMD_UPDATE_DISCOVERY_RESOURCE_DATA="updateResourceData";
	public static final String PARAM_NEW_RESOURCE_DATA="newResourceData";
	public static final String CMD_REMOVE_DISCOVERY_RESOURCE = "removeResource";
	/**
	 * "createNewResource" has its counterpart in CMD_REMOVE_DISCOVERY_RESOURCE ("removeResource");
	 * the two literals differ in form, so neither can be derived from the other.
	 */
	public static final String CMD_CREATE_DISCOVERY_RESOURCE="createNewResource";

	

}
