/*
 * Gathers the int error codes, grouped by area. Each group takes its own numeric range: general
 * 10, PQL 20000s, map 30000s, data and actions 40000s, correlation 60000s, server decisions
 * 70000s, license 80000s, zoom 90000s, plus an unknown-command code of 100000. The fields are
 * public static final ints with constant initializers, so the compiler copies their values into
 * calling classes, and changing a value means recompiling those callers. The numbers double as
 * message keys: ErrorMessages.getErrorCodeMessage(int) looks up the code's decimal text in the
 * resource bundle.
 */
package dortanor.common.utils.errors;

/**
 * The ErrorCodes class encapsulates all error codes constants used by MAM applications.
 */
public class ErrorCodes {

	/*
	-----------------------------------------------------------------------------
						General error codes
	-----------------------------------------------------------------------------
	*/

	// General
	public static final int ERR_GENERAL							 	= 10;
	
	/*
	-----------------------------------------------------------------------------
						MAP error codes
	-----------------------------------------------------------------------------
	*/
	 
	public static final int ERR_MAP_CANT_FIND_NODE					= 30010;
	/**
	 * Map codes step by ten from 30010. For example, ERR_MAP_CANT_GET_LAYER_BULK is 30020, so
	 * getErrorCodeMessage(30020) reads the bundle key "30020".
	 */
	public static final int ERR_MAP_CANT_GET_LAYER_BULK				= 30020;
	public static final int ERR_MAP_CANT_GET_NEXT_LAYER_BULK		= 30030;
	public static final int ERR_MAP_CANT_FIND_OBJ_RELATED_PQL		= 30040;
	public static final int ERR_MAP_CANT_FIND_OBJ_RELATED_CLASS		= 30050;
	public static final int ERR_MAP_FAIL_TO_SAVE_PROPERTIES			= 30060; 
	public static final int ERR_MAP_PQL_NOT_READY					= 30070;
	public static final int ERR_MAP_KEY_ATTR_MISSING				= 30080;
	public static final int ERR_MAP_CANT_FIND_OBJ_RELATED_ATTRIBUTES = 30090;
	/**
	 * These two values have six digits. Their bundle keys are therefore "301000" and "301100", not
	 * five-digit strings like their neighbours.
	 */
	public static final int ERR_MAP_LAYER_IS_TO_BIG					= 301000;
	public static final int ERR_MAP_LAYER_IS_EMPTY					= 301100;
	public static final int ERR_MAP_CANT_FIND_VIEW					= 30120;
	public static final int ERR_MAP_CANT_FIND_LAYER_VIEW_IS_REBUILDING = 30130; 
	public static final int ERR_MAP_CANT_FIND_SYMBOL				= 30040;
	public static final int ERR_MAP_CANT_SAVE_MANUAL		        = 30050;

	/*
	-----------------------------------------------------------------------------
						PQL
	-----------------------------------------------------------------------------
	*/

	public static final int ERR_PQL_WRONG_DEF		    		    = 20001;
	/**
	 * PQL codes count up by one from 20001. The compiler does not check constants for unique
	 * values, so any new code needs a manual check against the whole class.
	 */
	public static final int ERR_PQL_UNKNOWN       			    	= 20002;
	public static final int ERR_PQL_MAX_NUMBER			     		= 20003;		
	public static final int ERR_PQL_REP_NOT_REQ_PATH					= 20005;
	/*
	-----------------------------------------------------------------------------
						Data Error codes - bulk, db, xml etc.
	-----------------------------------------------------------------------------
	*/
	
	// Database errors
	
	public static final int CONTAINER_NOT_FOUND 					= 40001;		
	/**
	 * The data-layer subgroups open at 40001, 40021, 40041, 40061, 40081 and 40101, twenty apart,
	 * leaving each block room for more codes.
	 */
	public static final int DB_CREATE_FAILURE 						= 40002;
	public static final int DB_UPDATE_FAILURE 						= 40003;
	public static final int DB_REMOVE_FAILURE 						= 40004;
	public static final int DB_RETRIEVE_FAILURE						= 40005;
	public static final int DB_PREPARE_STATEMENT_FAILURE			= 40006;

	// JMS errors
	public static final int JMS_INIT_FAILURE						= 40021;
	/**
	 * JMS codes continue the 40021 block.
	 */
	public static final int JMS_SEND_MSG_FAILURE					= 40022;
	
	// Container data attribute exceptions
	public static final int UNKNOWN_ATTRIBUTE                 		= 40041;
	/**
	 * Attribute codes run from 40041 upward in the container data block.
	 */
	public static final int MISSING_MUST_ATTRIBUTE                  = 40042;
	public static final int SET_ATTRIBUTE_FAILURE					= 40043;
		
	// Active event exception
	public static final int INIT_ACTIVE_EVENT_FAILURE				= 40061;
	/**
	 * Active event codes fill 40061 to 40064.
	 */
	public static final int RETRIEVE_ACTIVE_EVENT_FAILURE			= 40062;
	public static final int RETRIEVE_RAW_EVENT_FAILURE				= 40063;
	public static final int SET_GLOBAL_LABEL_FAILURE				= 40064;
	
	// XML errors
	public static final int XML_CONVERTION_FAILURE					= 40081;

	// Cache errors
	public static final int CACHE_REMOVE_FAILURE 					= 40082;
	
	// PQL ID Cache errors
	public static final int IS_IN_PQL_FAILURE 						= 40083;	
	/**
	 * Cache and PQL ID cache codes share the 40081 block with the XML code, running 40081 to
	 * 40084.
	 */
	public static final int CLONE_FAILURE							= 40084;	
	
	// Data layer constructor failures
	
	public static final int RAW_EVENT_CTOR_FAILURE					= 40101;		
	/**
	 * Constructor failure codes give each data-layer type its own value, from 40101 to 40110.
	 */
	public static final int EVENT_MESSAGE_CTOR_FAILURE 				= 40102;
	public static final int ACTIVE_EVENT_CTOR_FAILURE 				= 40103;
	public static final int CONTAINER_DATA_CTOR_FAILURE				= 40104;
	public static final int CONDITION_VECTOR_CTOR_FAILURE			= 40105;
	public static final int CONDITION_CTOR_FAILURE					= 40106;
	public static final int PARAM_CTOR_FAILURE						= 40107;
	public static final int EVENT_RULE_VECTOR_CTOR_FAILURE			= 40108;
	public static final int TIME_RULE_VECTOR_CTOR_FAILURE			= 40109;
	public static final int CATEGORY_CTOR_FAILURE 					= 40110;


	
	/*
	-----------------------------------------------------------------------------
						Actions	Errors
	-----------------------------------------------------------------------------
	*/

	// Actions excaption

	public static final int ILLEGAL_ACTION							= 40141;
	/**
	 * Action codes have their own section heading but keep using the 40000 range, running 40141 to
	 * 40150.
	 */
	public static final int PERFORM_COMMAND_FAILURE					= 40142;
	public static final int SET_ATTRIBUTE_ACTION_FAILURE			= 40143;
	public static final int SET_ADMIN_ACTION_FAILURE				= 40144;
	public static final int SEND_EVENT_ACTION_FAILURE				= 40145;
	public static final int DISPATCH_TASK_ACTION_FAILURE			= 40146;
	public static final int UNDISPATCH_TASK_ACTION_FAILURE			= 40147;
	public static final int SEND_USER_GROUP_EVENT_ACTION_FAILURE	= 40148;
	public static final int SEND_MAIL_ACTION_FAILURE				= 40149;
	public static final int LOG_ACTION_FAILURE						= 40150;


	/*
	-----------------------------------------------------------------------------
						Correlation
	-----------------------------------------------------------------------------
	*/

	//  Correlation errors
	
	public static final int CONSTRUCT_TOPOLOGY_RULE_FAILURE 	 = 60001;
	/**
	 * Correlation codes run without gaps from 60001 to 60024, so the next free value is 60025.
	 */
	public static final int GET_RELATIVES_FAILURE 				 = 60002;
	public static final int RAW_EVENT_CREATION_FAILURE 			 = 60003;
	public static final int RETRIEVE_TOPOLOGY_RULE_FAILURE 		 = 60004;
	public static final int GET_IMPACT_RULES_LIST_FAILURE 		 = 60005;
	public static final int GET_SHOW_CORR_DATA_FAILURE			 = 60006;
	public static final int GET_PQL_FAILURE                      = 60007; 
	public static final int REMOVE_CORRELATION_FAILURE           = 60008; 
	public static final int UNKNOWN_OBJECT_ANCESTOR   			 = 60009; 
	public static final int GET_CORR_RULES_LIST_FAILURE	         = 60010;
	public static final int HANDLE_RULE_CHANGES_FAILURE   	     = 60011;
	public static final int TOPOLOGY_RULE_CREATION_FAILURE	     = 60012;
	public static final int CREATE_RAW_EVENT_ACTION_FAILURE      = 60013;
	public static final int ADD_NAME_CONDITION_FIALURE  	     = 60014; 
	public static final int GET_AFFECTED_ID_FROM_ACTIVE_EVENT_FAILURE  = 60015;  
	public static final int GET_CLASS_NAME_BY_ID_FAILURE 		 = 60016;
	public static final int ACCUMULATE_CORR_EVENT_FAILURE 		 = 60017; 
	public static final int SAVE_TOPO_RULE_TO_DB_FAILURE 		 = 60018; 
	public static final int REMOVE_TOPO_RULE_FAILURE             = 60019;
	public static final int REMOVE_TOPO_FOLDER_FAILURE       	 = 60020; 
	/**
	 * This declaration wraps onto two lines, but its value, 60021, is still a single constant in
	 * the sequence.
	 */
	public static final int RETRIEVE_TOPO_RULES_DEFINITION_FAILURE
																 = 60021;
	public static final int AVERAGE_VALUE_CALCULATION_FAILURE    = 60022;
	public static final int MAX_VALUE_CALCULATION_FAILURE        = 60023;
	public static final int RETROACTIVE_TOPOLOGY_FAILURE         = 60024;
	
	/*
	-----------------------------------------------------------------------------
						Server Decisions
	-----------------------------------------------------------------------------
	*/
	public static final int CONSTRUCT_SERVER_DATA_RULE_FAILURE   = 70001;
	/**
	 * Server decision codes run without gaps from 70001 to 70019.
	 */
	public static final int REGISTER_PQL_FAILURE                 = 70002;
	public static final int ACCUMULATE_OBJECTS_FAILURE           = 70003;
	public static final int ACCUMULATE_OBJECTS_2_UPDATE_FAILURE  = 70004;
	public static final int ACCUMULATE_LINKS_FAILURE             = 70005;
	public static final int ACCUMULATE_LINKSS_2_UPDATE_FAILURE   = 70006;
	public static final int DELETE_OBJECT_FAILED                 = 70007;
	public static final int REONVE_GROUP_FAILURE                 = 70008;
	public static final int DELETE_LINK_BY_IDS_FAILURE           = 70009;
	public static final int REONVE_RULE_FAILURE                  = 70010;
	public static final int RETRIEVE_SERVER_DATA_RULE_FAILURE    = 70011;
	public static final int MATCH_PARAM_FIELD_TO_DB_FAILURE      = 70012;
	public static final int RETROACTIVE_SERVER_DATA_FAILURE      = 70013;
	public static final int CONSTRUCT_PATTERN_FAILURE            = 70014;
	public static final int PERFORM_EVENT_ID_CREATE_FAILURE      = 70015;
	public static final int PERFORM_EVENT_ID_UPDATE_FAILURE      = 70016;
	public static final int REMOVE_SERVER_LOGIC_RULE_FROM_DB_FAILURE
	                                                             = 70017;
	public static final int SERVER_DATA_ATTRIBUTE_SET_TYPE_FAILURE
                                                                 = 70018;
	public static final int RETRIEVE_SERVER_LOGIC_RULES_DEFINITION_FAILURE
																 = 70019;
	
	/*
	-----------------------------------------------------------------------------
						License error codes
	-----------------------------------------------------------------------------
	*/
	
	public static final int LICENSE_NOT_FOUND			 			 = 80001;
	/**
	 * License codes run from 80001 to 80004.
	 */
	public static final int LICENSE_EXPIRE			 				 = 80002;
	public static final int LICENSE_TO_MANY_USERS	 				 = 80003;
	public static final int LICENSE_TO_MANY_PQLS	 				 = 80004;
	
	/*
	-----------------------------------------------------------------------------
						Zoom
	-----------------------------------------------------------------------------
	*/
	public static final int DATA_DIFFERENT_OBJ_TYPES 			     = 90001;
	/**
	 * Zoom data codes are spaced out at 90001, 90100 and 90150. The report-data codes then step by
	 * one from 90151 to 90157.
	 */
	public static final int DATA_FAILED_TO_GET_OBJECT 				 = 90100;
	public static final int DATA_OBJECT_NOT_FOUND_IN_RANGE			 = 90150;
	public static final int REPORT_DATA_VIEW_NOT_FOUND				 = 90151;
	public static final int REPORT_DATA_ASSET_REPORT_NOT_FOUND		 = 90152;
	public static final int REPORT_DATA_SCROLLABLE_ARRAY_OUT_OF_BOUNDS = 90153;
	public static final int REPORT_DATA_ASSET_REPORT_WRONG_DEF		 = 90154;
	public static final int REPORT_DATA_NO_SYMBOL				     = 90155;
	public static final int REPORT_DATA_EMPTY_VIEW       			 = 90156;
	public static final int REPORT_DATA_MALFORMED_RESULTS			 = 90157;

	// Unknown command
	public static final int UNKOWN_COMMAND 							= 100000;


}
