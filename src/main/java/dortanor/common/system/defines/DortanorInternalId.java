/*
 * Holds the string subject keys that server subsystems publish and listen on, grouped by the
 * subsystem they belong to. Every member is a public static final String compile-time constant, so
 * Java copies each value into the classes that use it, and changing a value means recompiling
 * those classes too. All values in the class are distinct, so a received subject string maps back
 * to exactly one constant. The class is final and has no methods or state.
 */
package dortanor.common.system.defines;

/**
 * This class defines all the internal IDs used in the BB subjects.
 * The server's subsystems should use this class to deliver the required
 * subjects to connected listeners.
 */
public final class DortanorInternalId{

    /**
     * General message
     */
    public static final String GENERAL_MESSAGE = "general_message";

    /**
     * General subject for system event.
     */
    public static final String GENERAL_SYSTEM_EVENT = "general_system_event";

    /**
     * Kept apart from GENERAL_SYSTEM_EVENT: the two values differ only by the admin part, so a
     * listener matching on one does not receive the other.
     */
    public static final String GENERAL_ADMIN_SYSTEM_EVENT = "general_admin_system_event";

    //---------------------------------------------------------------
    // Collectors subsystem subjects
    //---------------------------------------------------------------

    /**
     * Distribute task to another server. This subject includes task.
     */
    public static final String COLLECTOR_DISTRIBUTE_TASK = "collector_distribute_task";

    /**
     * Topology alert from collectors sub-system to mapping sub-system
     */
    public static final String COLLECTOR_TOPOLOGY_ALERT = "collector_topology_alert";

    /**
     * Deliver task result to another server. This subject includes task results
     */
    public static final String COLLECTOR_TASK_RESULT = "collector_task_result";

    /**
     * New object state.
     */
    public static final String COLLECTOR_OBJECT_STATE = "collector_object_state";

    /**
     * Undelayed state to be used to reflect configuration changes as soon as they happen
     */
    public static final String COLLECTOR_OBJECT_ADMIN_STATE =  "collector_object_admin_state";

   /**
     * Collector threshold.
     */
    public static final String COLLECTOR_THRESHOLD = "collector_threshold";

    /**
     * Unsolicited results from the collector.
     */
    public static final String COLLECTOR_UNSOLICITED = "collector_unsolicited";

    //---------------------------------------------------------------
    // Correlation sub-system subjects
    //---------------------------------------------------------------

    /**
     * Correlation results.
     */
    public static final String CORRELATION_CORRELATION = "correlation_correlation";


    //---------------------------------------------------------------
    // Active Event sub-system subjects
    //---------------------------------------------------------------
    public static final String ACTIVE_EVENT_OBJECT_CREATE = "active_event_create_object";
    /**
     * The values put the verb before the noun (active_event_update_object), the reverse of the
     * constant names, so code matching raw strings must use the values as written.
     */
    public static final String ACTIVE_EVENT_OBJECT_UPDATE = "active_event_update_object";
    public static final String ACTIVE_EVENT_OBJECT_REMOVE = "active_event_remove_object";
    /**
     * These three values carry no subsystem prefix, unlike the other subjects here, so grouping
     * subjects by prefix leaves them out of the active event group.
     */
    public static final String ACTIVE_EVENT_USER = "user";
    public static final String ACTIVE_EVENT_GROUP = "group";
    public static final String ACTIVE_EVENT_USER_IN_GROUP = "user_in_group";

    //---------------------------------------------------------------
    // Event sub-system subjects
    //---------------------------------------------------------------
    public static final String EVENT_MANAGER_UPDATE_RULES = "event_manager_update_rules";
    public static final String EVENT_MANAGER_RECOVERY = "event_manager_recovery";

    //---------------------------------------------------------------
    // PQL sub-system notification
    //---------------------------------------------------------------
    public static final String PQL_OBJECT_CREATE = "pql_create_object";
    /**
     * Like the active event and world subjects, these put the verb before the noun in the value:
     * PQL_OBJECT_UPDATE carries pql_update_object.
     */
    public static final String PQL_OBJECT_UPDATE = "pql_update_object";
    public static final String PQL_OBJECT_REMOVE = "pql_remove_object";
    public static final String PQL_MODIFY_ALL = "pql_modify_all";
    public static final String PQL_GLOBAL_RESULT_CHANGE = "pql_global_result_change";
    /**
     * These two concern PQL definitions rather than objects; their values end in _pql and
     * _pql_definition, so they do not collide with the pql_*_object subjects.
     */
    public static final String PQL_DEF_REMOVE = "pql_remove_pql";
    public static final String PQL_DEF_UPDATE = "pql_update_pql_definition";
    public static final String PQL_IS_READY = "pql_is_ready";
    public static final String PQL_LOAD_RES = "pql_load_results";
    /**
     * The value is the short form pql_calc, not pql_calculate, so senders and listeners should
     * both use the constant rather than retyping the string.
     */
    public static final String PQL_CALCULATE = "pql_calc";
    public static final String PQL_ACTIVE = "pql_active";

    //---------------------------------------------------------------
    // World' sub-system subjects
    //---------------------------------------------------------------
    public static final String WORLD_OBJECT_CREATE = "world_create_object";
    public static final String WORLD_OBJECT_UPDATE = "world_update_object";
    public static final String WORLD_OBJECT_REMOVE = "world_remove_object";
    /**
     * Three state subjects: plain, correlation and admin. Each has its own value, so a listener
     * for world_object_state does not see the correlation or admin variants.
     */
    public static final String WORLD_OBJECT_STATE = "world_object_state";
    public static final String WORLD_OBJECT_STATE_CORR = "world_object_correlation_state";
    public static final String WORLD_OBJECT_STATE_ADMIN =  "world_object_admin_state";

    //---------------------------------------------------------------
    // Map-Server Subsystem subjects
    //---------------------------------------------------------------
    public static final String MAPSERVER_OBJECT_CREATE = "map_create_object";
    /**
     * Holds map_event_object, which does not follow the create_object pattern of the line above;
     * match on the constant, not on a guessed string.
     */
    public static final String MAPSERVER_EVENT_CREATE = "map_event_object";
    public static final String MAPSERVER_RECREATE_VIEW = "map_recreate_view";
    public static final String MAPSERVER_DELETE_VIEW = "map_delete_view";
    public static final String MAPSERVER_INSERT_VIEW = "map_insert_view";
    public static final String MAPSERVER_UPDATE_VIEW = "map_update_view";
    public static final String MAPSERVER_CREATE_NEW_VIEW = "map_create_new_view";
    public static final String MAPSERVER_REBUILD_VIEW = "map_rebuild_view";
    public static final String MAPSERVER_USER_EVENT = "map_user_event";
    public static final String MAPSERVER_PROFILE_ADDTO = "map_add_to_profile";
    public static final String MAPSERVER_PROFILE_REMOVE = "map_remove_from_profile";
    public static final String MAPSERVER_PROFILE_UPDATE = "map_update_profile";
    public static final String MAPSERVER_TASK_ID_INFO = "map_taskid_info";
    public static final String MAPSERVER_SLO_AVAILABILITY = "map_slo_availability";
    public static final String MAPSERVER_ALERT_AVAILABILITY = "map_alert_availability";
    public static final String MAPSERVER_ACTIVE_EVENT_AVAILABILITY = "map_active_event_availability";
    public static final String MAPSERVER_CONTINUE_USER_QUEUE = "map_continue_user_queue";
    /**
     * map_delete_object and map_delete_object_from_views are different subjects, but the longer
     * one begins with the shorter, so a startsWith test on map_delete_object matches both.
     */
    public static final String MAPSERVER_DELETE_OBJECT = "map_delete_object";
    public static final String MAPSERVER_REMOVE_OBJECT_FROM_VIEWS = "map_delete_object_from_views";
    public static final String MAPSERVER_USER_LINK = "map_user_link";
    public static final String MAPSERVER_KB_EVENT = "map_kb_event";
    public static final String MAPSERVER_ACL_EVENT = "map_acl_event";

    //---------------------------------------------------------------
    // Foldering Subsystem
    //---------------------------------------------------------------
    public static final String FOLDERING_DELETE_FOLDER = "foldering_delete_folder";
    public static final String FOLDERING_UPDATE_FOLDER_NAME = "foldering_update_folder_name";
    public static final String FOLDERING_UPDATE_FOLDER_POSITION = "foldering_update_folder_position";
    /**
     * This foldering constant has the map_ prefix in its value, so grouping subjects by prefix
     * puts it with the map server subjects rather than with the other foldering ones.
     */
    public static final String FOLDERING_DELETE_FOLDER_DEFINITION = "map_delete_folder_def";

    //---------------------------------------------------------------
    // Knowledge Base Subsystem
    //---------------------------------------------------------------
    public static final String KB_TYPE_CREATE = "knowledgebase_create_type";
    /**
     * Type, class and attribute changes each get their own subject; KB_ATTRS_REMOVE covers
     * removing attributes separately from KB_CLASS_REMOVE.
     */
    public static final String KB_TYPE_UPDATE = "knowledgebase_update_type";
    public static final String KB_TYPE_REMOVE = "knowledgebase_remove_type";
    public static final String KB_CLASS_CREATE = "knowledgebase_create_class";
    public static final String KB_CLASS_UPDATE = "knowledgebase_update_class";
    public static final String KB_ATTRS_REMOVE = "knowledgebase_remove_attributes";
    public static final String KB_CLASS_REMOVE = "knowledgebase_remove_class";
	/**
	 * Valid link subjects have create and remove only; no update subject is defined for them here.
	 */
	public static final String KB_VALID_LINK_CREATE = "knowledgebase_create_valid_link";
	public static final String KB_VALID_LINK_REMOVE = "knowledgebase_remove_valid_link";
	//---------------------------------------------------------------
	// ACL Subsystem
	//---------------------------------------------------------------
	public static final String ACL_ATTACH_ROLE        = "acl_attach_role";
	/**
	 * These values are the constant names in lower case, unlike the verb-first order of the object
	 * subjects above.
	 */
	public static final String ACL_DETACH_ROLE        = "acl_detach_role";
	public static final String ACL_UPDATE_ROLE      = "acl_update_role";
	public static final String ACL_REMOVE_ROLE        = "acl_remove_role";

}//DortanorInternalId
