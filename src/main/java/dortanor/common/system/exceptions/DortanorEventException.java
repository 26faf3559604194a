package dortanor.common.system.exceptions;

/**
 * ApplicationLog specific exception class for event errors.
 *
 */
public
final class DortanorEventException extends DortanorException {

    // Database related errors:

    /** Error code: container not found. */
    public static final int CONTAINER_NOT_FOUND = 40000 + 1;

    /** Error code: database create failure. */
    public static final int DB_CREATE_FAILURE = 40000 + 2;

    /** Error code: database update failure. */
    public static final int DB_UPDATE_FAILURE = 40000 + 3;

    /** Error code: database remove failure. */
    public static final int DB_REMOVE_FAILURE = 40000 + 4;

    /** Error code: database retrieve failure. */
    public static final int DB_RETRIEVE_FAILURE = 40000 + 5;

    /** Error code: prepare statement failure. */
    public static final int DB_PREPARE_STATEMENT_FAILURE = 40000 + 6;

    // / JMS errors:
    /** Error code: JMS initialization failure. */
    public static final int JMS_INIT_FAILURE = 40000 + 21;

    /** Error code: JMS send message failure. */
    public static final int JMS_SEND_MSG_FAILURE = 40000 + 22;

    // ----------------------- Model errors---------------------------

    /** Error code: unknown attribute in event. */
    public static final int UNKNOWN_ATTRIBUTE = 40000 + 41;

    /** Error code: missing must attribute in event. */
    public static final int MISSING_MUST_ATTRIBUTE = 40000 + 42;

    /** Error code: set attribute failure. */
    public static final int SET_ATTRIBUTE_FAILURE = 40000 + 43;

    // ----------------------- Events errors --------------------------
    public static final int INIT_ACTIVE_EVENT_FAILURE = 40000 + 61;

    /** Error code: retrieve active event failure. */
    public static final int RETRIEVE_ACTIVE_EVENT_FAILURE = 40000 + 62;

    /** Error code: retrieve raw event failure. */
    public static final int RETRIEVE_RAW_EVENT_FAILURE = 40000 + 63;

    /** Error code: set global label failure. */
    public static final int SET_GLOBAL_LABEL_FAILURE = 40000 + 64;


    // ---------------------- SNA related errors ----------------------------
    public static final int XML_CONVERTION_FAILURE = 40000 + 81;
    /**
     * The 40081 to 40085 block is kept apart from the constructor block, which starts at 40101, so
     * new entries added here must stay below 40101.
     */
    public static final int CACHE_REMOVE_FAILURE = 40000 + 82;
    public static final int IS_IN_PQL_FAILURE = 40000 + 83;
    public static final int CLONE_FAILURE = 40000 + 84;
    public static final int LOOKUP_FAILURE = 40000 + 85;

    // --------------------- Constructor errors ------------------------------
    public static final int RAW_EVENT_CTOR_FAILURE = 40000 + 101;
    public static final int EVENT_MESSAGE_CTOR_FAILURE = 40000 + 102;
    public static final int ACTIVE_EVENT_CTOR_FAILURE = 40000 + 103;
    public static final int CONTAINER_DATA_CTOR_FAILURE = 40000 + 104;
    public static final int CONDITION_VECTOR_CTOR_FAILURE = 40000 + 105;
    public static final int CONDITION_CTOR_FAILURE = 40000 + 106;
    public static final int PARAM_CTOR_FAILURE = 40000 + 107;
    public static final int EVENT_RULE_VECTOR_CTOR_FAILURE = 40000 + 108;
    public static final int TIME_RULE_VECTOR_CTOR_FAILURE = 40000 + 109;
    public static final int CATEGORY_CTOR_FAILURE = 40000 + 110;

    // ------------Action Errors ----------------------
    public static final int ILLEGAL_ACTION = 40000 + 141;
    public static final int PERFORM_COMMAND_FAILURE = 40000 + 142;
    public static final int SET_ATTRIBUTE_ACTION_FAILURE = 40000 + 143;
    public static final int SET_ADMIN_ACTION_FAILURE = 40000 + 144;
    public static final int SEND_EVENT_ACTION_FAILURE = 40000 + 145;
    public static final int DISPATCH_TASK_ACTION_FAILURE = 40000 + 146;
    public static final int UNDISPATCH_TASK_ACTION_FAILURE = 40000 + 147;
    public static final int SEND_USER_GROUP_EVENT_ACTION_FAILURE = 40000 + 148;
    public static final int SEND_MAIL_ACTION_FAILURE = 40000 + 149;
    public static final int LOG_ACTION_FAILURE = 40000 + 150;

    // --------------- Correlation Errors ----------------------
    public static final int CONSTRUCT_TOPOLOGY_RULE_FAILURE = 60000 + 1;
    public static final int GET_RELATIVES_FAILURE = 60000 + 2;
    public static final int RAW_EVENT_CREATION_FAILURE = 60000 + 3;
    public static final int RETRIEVE_TOPOLOGY_RULE_FAILURE = 60000 + 4;
    public static final int GET_IMPACT_RULES_LIST_FAILURE = 60000 + 5;
    public static final int GET_SHOW_CORR_DATA_FAILURE = 60000 + 6;
    public static final int GET_PQL_FAILURE = 60000 + 7;
    public static final int REMOVE_CORRELATION_FAILURE = 60000 + 8;
    public static final int UNKNOWN_OBJECT_ANCESTOR = 60000 + 9;
    public static final int GET_CORR_RULES_LIST_FAILURE = 60000 + 10;
    public static final int HANDLE_RULE_CHANGES_FAILURE = 60000 + 11;
    public static final int TOPOLOGY_RULE_CREATION_FAILURE = 60000 + 12;
    public static final int ADD_NAME_CONDITION_FIALURE = 60000 + 14;
    public static final int GET_AFFECTED_ID_FROM_ACTIVE_EVENT_FAILURE = 60000 + 15;
    public static final int GET_CLASS_NAME_BY_ID_FAILURE = 60000 + 16;
    public static final int ACCUMULATE_CORR_EVENT_FAILURE = 60000 + 17;
    public static final int SAVE_TOPO_RULE_TO_DB_FAILURE = 60000 + 18;
    public static final int REMOVE_TOPO_RULE_FAILURE = 60000 + 19;
    public static final int REMOVE_TOPO_FOLDER_FAILURE = 60000 + 20;
    public static final int RETRIEVE_TOPO_RULES_DEFINITION_FAILURE = 60000 + 21;
    public static final int AVERAGE_VALUE_CALCULATION_FAILURE = 60000 + 22;
    public static final int MAX_VALUE_CALCULATION_FAILURE = 60000 + 23;
    public static final int RETROACTIVE_TOPOLOGY_FAILURE = 60000 + 24;
    public static final int PQL_OF_RULE_DOES_NOT_EXIST = 60000 + 25;
    public static final int NO_RESULTS_FOR_RECURSIVE_MAP = 60000 + 26;

    // -----------------Server data Errors------------------------
    public static final int CONSTRUCT_SERVER_DATA_RULE_FAILURE = 70000 + 1;
    public static final int REGISTER_PQL_FAILURE = 70000 + 2;
    public static final int ACCUMULATE_OBJECTS_FAILURE = 70000 + 3;
    public static final int ACCUMULATE_OBJECTS_2_UPDATE_FAILURE = 70000 + 4;
    public static final int ACCUMULATE_LINKS_FAILURE = 70000 + 5;
    public static final int ACCUMULATE_LINKSS_2_UPDATE_FAILURE = 70000 + 6;
    public static final int DELETE_OBJECT_FAILED = 70000 + 7;
    public static final int REONVE_GROUP_FAILURE = 70000 + 8;
    public static final int DELETE_LINK_BY_IDS_FAILURE = 70000 + 9;
    public static final int REONVE_RULE_FAILURE = 70000 + 10;
    public static final int RETRIEVE_SERVER_DATA_RULE_FAILURE = 70000 + 11;
    public static final int MATCH_PARAM_FIELD_TO_DB_FAILURE = 70000 + 12;
    public static final int RETROACTIVE_SERVER_DATA_FAILURE = 70000 + 13;
    public static final int CONSTRUCT_PATTERN_FAILURE = 70000 + 14;
    public static final int PERFORM_EVENT_ID_CREATE_FAILURE = 70000 + 15;
    public static final int PERFORM_EVENT_ID_UPDATE_FAILURE = 70000 + 16;
    public static final int REMOVE_SERVER_LOGIC_RULE_FROM_DB_FAILURE = 70000 + 17;
    public static final int SERVER_DATA_ATTRIBUTE_SET_TYPE_FAILURE = 70000 + 18;
    public static final int RETRIEVE_SERVER_LOGIC_RULES_DEFINITION_FAILURE = 70000 + 19;
    public static final int GET_PQL_ALL_NODES_NUMBERS_FAILURE = 70000 + 20;
    public static final int GET_PQL_INSTANCES_FAILURE = 70000 + 21;

    /**
     * Creates a new DortanorEventException with a message and error code.
     *
     * @param msg the error message
     * @param errorCode the specific error code
     */
    public DortanorEventException(String msg, int errorCode) {
        // Codes in this class use fixed literal bases rather than the base constants: 40000 for
        // event, model, action and constructor errors, 60000 for correlation and 70000 for server
        // data, e.g. GET_PQL_FAILURE is 60007.
        super(msg, errorCode);
    }

    /**
     * Creates a new DortanorEventException with a message.
     *
     * @param msg the error message
     */
    public DortanorEventException(String msg) {
        // Without a code, the code is 0 (ERR_DEFAULT), so a caller cannot tell from the code which
        // group the failure belongs to.
        super(msg);
    }

    /**
     * Creates a new DortanorEventException wrapping an exception with a specific error code.
     *
     * @param e the exception to wrap
     * @param errorCode the specific error code
     */
    public DortanorEventException(Exception e, int errorCode) {
        super(e, errorCode);
    }

    /**
     * Creates a new DortanorEventException wrapping an exception.
     *
     * @param e the exception to wrap
     */
    public DortanorEventException(Exception e) {
        // Both the message and the cause come from e, and the code is 0.
        super(e);
    }
}
