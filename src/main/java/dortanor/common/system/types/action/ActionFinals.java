/*
 * Collects shared string constants for the action layer: provider names written as fully qualified
 * class names, action names, and the display labels used as parameter keys. Nothing in it has
 * behavior; code elsewhere compares strings against these values, so each value matters more than
 * the constant's name. Several constants share a value, so code that looks a parameter up by a
 * shared label cannot tell them apart.
 */
package dortanor.common.system.types.action;

/**
 * Interface fields are implicitly public, static and final; each one here is a compile-time
 * constant, so its value is copied into every class that uses it, and those classes must be
 * recompiled after a value changes.
 */
public interface ActionFinals
{

    /**
     * These strings have the form of fully qualified class names in
     * dortanor.server.actions.providers; renaming or moving such a class does not update them,
     * because they are plain strings.
     */
    public static final String COLLECTORS_PROVIDER = "dortanor.server.actions.providers.CollectorsProvider";
    public static final String CORRELATION_PROVIDER = "dortanor.server.actions.providers.CorrelationProvider";
    public static final String EVENT_RULES_PROVIDER = "dortanor.server.actions.providers.EventRulesProvider";
    public static final String EVENT_TIME_RULES_PROVIDER = "dortanor.server.actions.providers.EventTimeRulesProvider";
    public static final String KNOWLEDGE_BASE_PROVIDER = "dortanor.server.actions.providers.KnowledgeBaseProvider";
    public static final String MISCELLANEOUS_PROVIDER = "dortanor.server.actions.providers.MiscellaneousProvider";
    public static final String PQL_PROVIDER = "dortanor.server.actions.providers.PqlProvider";
    public static final String REPORT_PROVIDER = "dortanor.server.actions.providers.ReportProvider";
    public static final String SCHEDULER_PROVIDER = "dortanor.server.actions.providers.SchedulerProvider";
    public static final String SERVER_LOGIC_PROVIDER = "dortanor.server.actions.providers.ServerLogicProvider";
    public static final String WORLD_PROVIDER = "dortanor.server.actions.providers.WorldProvider";
    /**
     * Short lower-case words, separate from the camelCase action names further down.
     */
    public static final String EXIT_STR = "exit";
    public static final String CONTINUE_STR = "continue";
    public static final String CREATE_STR = "create";
    public static final String TIME_STR = "time";
    public static final String LAST_STR = "last";
    public static final String REPLACE_STR = "replace";
    public static final String MESSAGE_STR = "message";
    public static final String COUNT_STR = "count";
    public static final String RESET_STR = "reset";
    public static final String CLEAR_STR = "clear";
    public static final String CLEAR_ALL_STR = "clearAll";
    public static final String REMOVE_STR = "remove";
    /**
     * Each "All" variant sits next to its single-item form and differs from it only by the suffix.
     */
    public static final String REMOVE_ALL_STR = "removeAll";
    public static final String ACK_STR = "ack";
    public static final String ACK_ALL_STR = "ackAll";
    public static final String UNACK_STR = "unack";
    public static final String UNACK_ALL_STR = "unackAll";
    public static final String SUPPRESS_STR = "suppress";
    public static final String SUPPRESS_ALL_STR = "suppressAll";
    public static final String UNSUPPRESS_STR = "unsuppress";
    public static final String UNSUPPRESS_ALL_STR = "unsuppressAll";
    public static final String ESCALATE_STR = "escalate";
    /**
     * From here on the values are camelCase action names; matching them is case-sensitive, so
     * "sendevent" would not equal SEND_EVENT_STR.
     */
    public static final String SET_ATTRIBUTE_STR = "setAttribute";
    public static final String SEND_EVENT_STR = "sendEvent";
    public static final String REMOVE_OBJECT_STR = "removeObject";
    /**
     * The correlation and range variants have their own values even though their parameter labels
     * below overlap.
     */
    public static final String SEND_EVENT_CORR_STR = "sendCorrelationEvent";
    public static final String SEND_RANGE_EVENT_CORR_STR = "sendRangeCorrelationEvent";
    public static final String SEND_USER_GROUP_EVENT_STR = "sendMessageToUser";
    public static final String REPORT_RUNNER_STR = "reportRunner";
    public static final String SEND_MAIL_STR = "sendMail";
    public static final String START_SERVICE_STR = "startService";
    public static final String STOP_SERVICE_STR = "stopService";
    public static final String NET_SEND_STR = "netSend";
    public static final String SEND_TRAP_STR = "sendTrap";
    /**
     * The value is the bare word "execute".
     */
    public static final String EXECUTE_STR = "execute";
    public static final String ADD_DISCOVERY_PATTERN_STR = "addDiscoveryPattern";
    public static final String REMOVE_DISCOVERY_PATTERN_STR = "removeDiscoveryPattern";
    public static final String SET_ACTIVE_EVENT_ATTRIBUTE_STR = "setActiveEventAttribute";
    /**
     * Read-style names begin with "get", one for each kind of name list.
     */
    public static final String GET_PATTERN_NAMES_STR = "getPatternNames";
    public static final String GET_PATTERN_NAMES_BY_CLASS_NAME_STR = "getPatternNamesByClassName";
    public static final String GET_RULE_NAMES_STR = "getRuleNames";
    public static final String GET_CLASS_NAMES_STR = "getClassNames";
    public static final String GET_ATTRIBUTE_NAMES_BY_CLASS_NAME_STR = "getAttributeNamesByClassName";
    public static final String GET_PQL_NAMES_STR = "getPqlNames";
    public static final String GET_REPORT_NAMES_STR = "getReportNames";
    public static final String CLEAR_OBJECT_STR = "clearObject";
    /**
     * Holds exactly the same string as EVENT_RULES_PROVIDER, so either constant matches the same
     * provider name.
     */
    public static final String SEND_EVENT_PROVIDER = "dortanor.server.actions.providers.EventRulesProvider";
    /**
     * Parameter labels are words with spaces and capitals, meant as keys rather than identifiers.
     */
    public static final String SET_ATTRIBUTE_ATTRIBUTE_NAME_PARAM = "Attribute Name";
    public static final String SET_ATTRIBUTE_ATTRIBUTE_VALUE_PARAM = "Attribute Value";
    /**
     * Same value as SEND_EVENT_ATTRIBUTE_NAME_PARAM_PARAM, so both refer to one key.
     */
    public static final String SET_ATTRIBUTE_ATTRIBUTE_NAME_PARAM_PARAM = "Attribute Name Param";
    public static final String SEND_EVENT_ORIGIN_PARAM = "Origin";
    public static final String SEND_EVENT_ATTRIBUTE_NAME_PARAM_PARAM = "Attribute Name Param";
    public static final String SEND_EVENT_CATEGORY_PARAM = "Category";
    public static final String SEND_EVENT_INTERNALID_PARAM = "Internal Id";
    public static final String SEND_EVENT_TYPE_PARAM = "Type";
    public static final String SEND_EVENT_FIXED_SEVERITY_PARAM = "Fixed Severity";
    /**
     * "Message" is also the value of several other message parameters below.
     */
    public static final String SEND_EVENT_MESSAGE_PARAM = "Message";
    /**
     * "Severity" is also the value of SEVERITY further down.
     */
    public static final String SEND_USER_GROUP_EVENT_SEVERITY_PARAM = "Severity";
    public static final String SEND_USER_GROUP_EVENT_MESSAGE_PARAM = "Message";
    public static final String SEND_USER_GROUP_EVENT_CLASS_NAME_PARAM = "Class Name";
    /**
     * The label reads "User Id" even though the constant name mentions a user group.
     */
    public static final String SEND_USER_GROUP_EVENT_USER_GROUP_ID_PARAM = "User Id";
    /**
     * "Fixed Severity" is shared by the plain, correlation and range send-event parameters.
     */
    public static final String SEND_EVENT_CORR_FIXED_SEVERITY_PARAM = "Fixed Severity";
    public static final String SEND_EVENT_CORR_RELATIVE_SEVERITY_PARAM = "Relative Severity";
    public static final String SEND_EVENT_CORR_MESSAGE_PARAM = "Message";
    public static final String SEND_EVENT_CORR_FUNCTION_PARAM = "Function";
    public static final String SEND_RANGE_EVENT_CORR_FIXED_SEVERITY_PARAM = "Fixed Severity";
    public static final String SEND_RANGE_EVENT_CORR_MESSAGE_PARAM = "Message";
    public static final String SEND_RANGE_EVENT_CORR_FUNCTION_PARAM = "Function";
    /**
     * Mail parameters use the labels "To", "Subject" and "Text".
     */
    public static final String SEND_MAIL_TO_PARAM = "To";
    public static final String SEND_MAIL_TITLE_PARAM = "Subject";
    public static final String SEND_MAIL_MESSAGE_PARAM = "Text";
    public static final String REPORT_REPORTNAMES = "Report Names";
    public static final String REPORT_RUNNER_NAME_PARAM = "Report Name";
    public static final String REPORT_RUNNER_FORMAT_PARAM = "Number Of Backups";
    /**
     * The snapshot labels share the "Number Of Backups" value with EXPORTDB_NUMBER_OF_BU.
     */
    public static final String SNAPSHOT_RUNNER_VIEW_NAME_PARAM = "View Name";
    public static final String SNAPSHOT_VIEWNAMES = "View Names";
    public static final String SNAPSHOT_RUNNER_BU_NUM_PARAM = "Number Of Backups";
    public static final String SNAPSHOT_RUNNER_DESCRIPTION_PARAM = "Description";
    public static final String SNAPSHOT_RUNNER_NOTE_PARAM = "Notes";
    /**
     * Lower-case with an underscore, unlike the spaced labels around it.
     */
    public static final String PATHMANAGER_RUNNER_NAME_PARAM = "path_name";
    /**
     * Activate and deactivate names come in pairs, one pair for each rule kind.
     */
    public static final String ACTIVATE_EVENT_RULE_STR = "activateEventRule";
    public static final String DEACTIVATE_EVENT_RULE_STR = "deactivateEventRule";
    public static final String ACTIVATE_TIME_RULE_STR = "activateTimeRule";
    public static final String DEACTIVATE_TIME_RULE_STR = "deactivateTimeRule";
    public static final String ACTIVATE_CORRELATION_RULE_STR = "activateCorrelationRule";
    public static final String DEACTIVATE_CORRELATION_RULE_STR = "deactivateCorrelationRule";
    public static final String ACTIVATE_SERVER_LOGIC_RULE_STR = "activateServerLogicRule";
    public static final String DEACTIVATE_SERVER_LOGIC_RULE_STR = "deactivateServerLogicRule";
    /**
     * camelCase action names again, like those earlier in the file.
     */
    public static final String GET_IDS_BY_PQL_STR = "getIdsByPql";
    public static final String GET_OBJECT_LAYOUT_STR = "getObjectLayout";
    public static final String CREATE_OBJECT_STR = "createObject";
    /**
     * Runner and timer names in camelCase.
     */
    public static final String EXPORT_DB_TIMER = "exportDbTimer";
    public static final String HOT_DEPLOYER = "hotDeployer";
    public static final String METHOD_RUNNER = "methodRunner";
    public static final String SLO_TIMER = "sloTimer";
    public static final String TIME_RULE_RUNNER = "timeRuleRunner";
    /**
     * Labels come in singular and plural pairs, such as "Category" and "Category Names".
     */
    public static final String CATEGORY = "Category";
    public static final String CATEGORY_NAMES = "Category Names";
    public static final String SEVERITY = "Severity";
    public static final String SEVERITY_NAMES = "Severity Names";
    public static final String RULE_NAMES = "Rule Names";
    public static final String RULE_NAME = "Rule Name";
    public static final String PQL_NAMES = "Pql Names";
    public static final String PQL_NAME = "Pql Name";
    public static final String PATTERN_NAME = "Pattern Name";
    /**
     * Upper-case abbreviation, unlike the spaced labels.
     */
    public static final String OSHV = "OSHV";
    public static final String OBJECT_IDS = "Object Ids";
    public static final String OBJECT_ID = "Object Id";
    public static final String DESTINATION_IP = "Destination Ip";
    public static final String COMMUNITY = "Community";
    public static final String VAR_BIND = "Var Bind";
    public static final String CLASS_NAMES = "Class Names";
    public static final String CLASS_NAME = "Class Name";
    public static final String ATTRIBUTE_NAMES = "Attribute Names";
    /**
     * "Attribute Name" equals SET_ATTRIBUTE_ATTRIBUTE_NAME_PARAM, and "Attribute Value" on the
     * next line equals SET_ATTRIBUTE_ATTRIBUTE_VALUE_PARAM.
     */
    public static final String ATTRIBUTE_NAME = "Attribute Name";
    public static final String ATTRIBUTE_VALUE = "Attribute Value";
    public static final String PATTERN_NAMES = "Pattern Names";
    public static final String USER_NAMES = "User Names";
    public static final String USER_NAME = "User Name";
    public static final String GROUP_NAMES = "Group Names";
    public static final String GROUP_NAME = "Group Name";
    public static final String INTERVAL = "Interval";
    /**
     * Lower-case with underscores, like PATHMANAGER_RUNNER_NAME_PARAM.
     */
    public static final String EXPORTDB_CONNECT_STR = "mam_oracle_connection";
    public static final String EXPORTDB_LOCATION = "mam_backup_dir";
    public static final String EXPORTDB_NUMBER_OF_BU = "Number Of Backups";
    /**
     * "Class name" with a lower-case n differs from CLASS_NAME's "Class Name" under exact
     * comparison, but equals HOTDEPLOYER_CLASS.
     */
    public static final String METHODRUNNER_CLASS = "Class name";
    public static final String METHODRUNNER_METHOD = "Method name";
    public static final String METHODRUNNER_INSTANCE_TYPE = "Instance type";
    public static final String HOTDEPLOYER_CLASS = "Class name";
    public static final String HOTDEPLOYER_PATH = "Deploy path";
    /**
     * Single-word labels for the timer and rule runners.
     */
    public static final String SLOTIMER_MODE = "Mode";
    public static final String TIMERULE_RULE = "Rule";
    /**
     * Capitalized "Succeed", the last constant, on its own.
     */
    public static final String SUCCEED = "Succeed";

}
