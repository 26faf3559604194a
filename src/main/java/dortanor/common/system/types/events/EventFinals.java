/*
 * Collects constants shared by the event handling code: operation codes, parameter and expression
 * tokens, subsystem interface names, event origins, categories, state and severity values, message
 * texts and size limits. FICTIVE_ID is the only constant built by a call; it is made through
 * EventContainerId's Factory when the interface is initialised.
 */
package dortanor.common.system.types.events;

import dortanor.common.system.types.ObjectStateHolder;

/**
 * This is a simple interface, which holds constants used to handle events.
 *
 */
public interface EventFinals
{
	// Operation codes.
	public static final Integer CREATE = new Integer(1);
	/**
	 * These are boxed Integers made with new Integer, so each is a separate object from other
	 * Integers of the same value; compare them with equals, not ==.
	 */
	public static final Integer UPDATE = new Integer(2);
	public static final Integer REMOVE = new Integer(3);
	
	// Delimiter between parameters.
	public static final String PARAM_DELIMITER = ";";

	// Fields needed for the evaluation of mathematical expressions
	public static final String USER_LEFT_BRACKET = "(";
	public static final String USER_RIGHT_BRACKET = ")";
	public static final String PLUS = "+";
    public static final String MINUS = "-";
	public static final String MULTIPLY = "*";
    public static final String DIVIDE = "/";
    public static final String EQ = "=";
    
	// Names of the event manager's external interfaces.	
	public static final String SUBSYSTEM_NAME = "Event Manager";
	public static final String EVENT_BASIC_RULES = "event basic rules";
	public static final String EVENT_TIME_RULES = "event time rules";
	public static final String MESSAGE_CATALOG = "message catalog";
	public static final String INTERNAL_ID = "internal id";
	public static final String EVENT_TOPO_RULES_CREATE = "event topo rules create";
	public static final String EVENT_TOPO_RULES_UPDATE = "event topo rules update";
	public static final String EVENT_TOPO_RULES_REMOVE = "event topo rules remove";
	public static final String SERVER_LOGIC_CREATE = "server logic create";
	public static final String SERVER_LOGIC_UPDATE = "server logic update";
	public static final String SERVER_LOGIC_REMOVE = "server logic remove";

    /**
     * The fictive container id that follows equals EventContainerId.OBJET_ID_UKNKOWN under equals,
     * since both are object ids built from the same unknown id, though they are separate
     * instances.
     */
    public static final String FICTIVE_STR = "fictive";

	// Container id of an unknown object.
	public static final EventContainerId FICTIVE_ID = EventContainerId.Factory.restoreFromObjectId(ObjectStateHolder.CMDB_ID_UNKNOWN);
	
	// Event origins.
	public static final String ORIGIN_SYSTEM = "system";
	public static final String ORIGIN_COLLECTORS = "collectors";
	public static final String ORIGIN_CORRELATION = "correlation";
	public static final String ORIGIN_USER = "user";
	public static final String ORIGIN_PATH_MANAGER = "pathManager";
	public static final String ORIGIN_EVENT_RULES = "eventRules";
	public static final String ORIGIN_TIME_RULES = "timeRules";
	public static final String ORIGIN_SCHEDULER = "scheduler";
	public static final String ORIGIN_MAP = "map";
	public static final String ORIGIN_CHANGE = "change";

	public static final String ALL_CATEGORIES = "all"; // Wildcard standing for all categories.
	public static final String CATEGORY_TYPEDEF = "category_str";
    public static final String CAT_ADMIN_STATE = "adminstate";
    public static final String CAT_STATE = "operation";
	public static final String CAT_CHANGE = "change";
    public static final String CAT_TEST = "test";
    
	/**
	 * Administrative states run from INFO_STATE at -1 to DISABLED_STATE at 5; they share numbers
	 * with the operational states below, so a value alone does not tell which scale it belongs to.
	 */
	public static final Integer INFO_STATE = new Integer(-1);
	public static final Integer MANAGED_STATE = new Integer(0);
	public static final Integer UNMANAGED_STATE = new Integer(1);
	public static final Integer UNKNOWN_STATE = new Integer(2);
	public static final Integer TESTING_STATE = new Integer(3);
	public static final Integer RESTRICTED_STATE = new Integer(4);
	public static final Integer DISABLED_STATE = new Integer(5);

	/**
	 * Operational states run from 0 for NORMAL_STATE to 9 for CRITICAL_STATE, which matches the
	 * int CRITICAL_SEVERITY of 9 below.
	 */
	public static final Integer NORMAL_STATE = new Integer(0);
	public static final Integer WARNING2_STATE = new Integer(1);
	public static final Integer WARNING3_STATE = new Integer(2);
	public static final Integer MINOR4_STATE = new Integer(3);
	public static final Integer MINOR5_STATE = new Integer(4);
	public static final Integer MINOR6_STATE = new Integer(5);
	public static final Integer MINOR7_STATE = new Integer(6);
	public static final Integer MAJOR8_STATE = new Integer(7);
	public static final Integer MAJOR9_STATE = new Integer(8);
	public static final Integer CRITICAL_STATE = new Integer(9);

	/**
	 * Plain ints, unlike the boxed state values, so == compares them correctly.
	 */
	public static final int CRITICAL_SEVERITY = 9;
    public static final int DONE_SEVERITY = 2;
	public static final int DEFAULT_JMS_PRIORITY = 4;
    
    public static final String ADMIN_USER = "Administrator";
	
	public static final int MAX_MESSGAE_LENGTH = 1024;
	public static final int MAX_RULE_TRACING_LENGTH = 1024;
	
	// All used RO labels over Event's RO
	public static final String GLOBAL_LABEL = "global_label";
	public static final String OBJECT_LABEL = "object_label";
	public static final String HOST_LABEL = "host_label";
    /**
     * USER_STATE_UP_MSG and USER_SET_STATE_MSG hold identical text, so the resulting message does
     * not show which of the two was used.
     */
    public static final String USER_STATE_UP_MSG = "State was changed by ";
    public static final String USER_STATE_CLEAR_MSG = "State was cleared by ";
	public static final String USER_OBJECT_CLEAR_MSG = "Object was cleared by ";
    public static final String USER_SET_STATE_MSG = "State was changed by ";
	public static final String USER_ACK_MSG = "Ack by ";
	
	// All function constants as int and as Integer for comparance.
	public static final Integer FUNCTION_MAX_INTEGER = new Integer(0);
	public static final Integer FUNCTION_AVERAGE_INTEGER = new Integer(1);
	/**
	 * The int forms match the Integer forms above, 0 for max and 1 for average, so a caller can
	 * pick whichever suits a primitive or a boxed comparison.
	 */
	public static final int FUNCTION_MAX = 0;
	public static final int FUNCTION_AVERAGE = 1;

    /**
     * Boxed like the state values, so matching it needs equals.
     */
    public static final Integer FICTIVE_EVENT_ID = new Integer(-99);
}
