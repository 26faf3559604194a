/*
 * Holds the shared constants of the access control model: the admin role name, manager names, the
 * bit flags that make up an action mask, and two families of menu item names, mixed case labels
 * and lower case node names. Permission checks take an int action mask built by OR-ing the CODE
 * flags, with NO_PERMISSION as the empty mask.
 */
package dortanor.common.system.acl;

import dortanor.common.system.defines.SystemParameters;

/**
 * Constants used by the ACL model.
 */
public abstract class AclFinals {

	/**
	 * Taken from the system parameters; a role parsed with this name is built to permit
	 * everything, and the controller drops it when listing roles without the admin.
	 */
	public static final String ROLE_ADMIN = SystemParameters.ACL_SUPER_ROLE;

	public static final String NO_RESOURCE = "N/R";

	public static final String NO_CLASSS = "N/C";

	public static final int NO_PERMISSION = 0;

	/**
	 * Manager names, passed as the managerName argument of the permission checks.
	 */
	public static final String MANAGER_KNOWLEDGEBASE = "knowledgebase";

	public static final String MANAGER_PQL = "pql";

	public static final String MANAGER_VIEW = "view";

	public static final String MANAGER_WORLD = "world";

	public static final String MANAGER_DOMAIN = "domain";

	public static final String MANAGER_MENU = "menu";

	/**
	 * Counter read while the static fields below initialize in source order; it must stay declared
	 * before them, and reordering the CODE fields changes their values.
	 */
	private static int shift = 0;

	/**
	 * Each flag takes the next bit: VIEW 1, CREATE 2, UPDATE 4, REMOVE 8, EXECUTE 16. A mask for
	 * viewing and updating is therefore 1|4 = 5, and shift ends at 5.
	 */
	public static final int CODE_VIEW = 1 << shift++;

	public static final int CODE_CREATE = 1 << shift++;

	public static final int CODE_UPDATE = 1 << shift++;

	public static final int CODE_REMOVE = 1 << shift++;

	public static final int CODE_EXECUTE = 1 << shift++;

	/* Menu related finals */

	public static final String MENU_MANAGER_MAP = "Map";

	/**
	 * Menu labels are grouped under their top level entry: Map, Edit, View and Tools each precede
	 * their own items.
	 */
	public static final String MENU_MANAGER_MAP_SAVE = "Save";

	public static final String MENU_MANAGER_MAP_LAYER_SETUP = "Layer_Setup";

	public static final String MENU_MANAGER_MAP_CHANGE_PASSWORD = "Change_Password";

	public static final String MENU_MANAGER_EDIT = "Edit";

	public static final String MENU_MANAGER_EDIT_FILTER_EDITOR = "Filter_Editor";

	public static final String MENU_MANAGER_EDIT_FIND = "Find";

	public static final String MENU_MANAGER_VIEW = "View";

	public static final String MENU_MANAGER_VIEW_INDICATORS = "View_Indicators";

	/**
	 * The label is Details, without the View prefix that the indicators entry carries.
	 */
	public static final String MENU_MANAGER_VIEW_DETAILS = "Details";

	public static final String MENU_MANAGER_TOOLS = "Tools";

	public static final String MENU_MANAGER_TOOLS_DISCOVERY_PATTERN_MANAGER =
			"Discovery_Pattern_Manager";

	public static final String MENU_MANAGER_TOOLS_DISCOVERY_PATTERN_EDITOR =
			"Discovery_Pattern_Editor";

	public static final String MENU_MANAGER_TOOLS_COLLECTION_CONFIGURATION =
			"Collection_Configuration";

	public static final String MENU_MANAGER_TOOLS_INSERT_OBJECT = "Insert_Object";

	public static final String MENU_MANAGER_TOOLS_USER_PROFILE = "User_Profile";

	public static final String MENU_MANAGER_TOOLS_USER_MANAGER = "User_Manager";

	public static final String MENU_MANAGER_TOOLS_ROLE_MANAGER = "Role_Manager";

	public static final String MENU_MANAGER_TOOLS_SHOW_CONCURRENT_USER =
			"Show_Concurrent_Users";

	public static final String MENU_MANAGER_TOOLS_SET_ACTIVE_SERVER = "Set_Active_Server";

	public static final String MENU_MANAGER_TOOLS_CATEGORY_MANAGER = "Category_Manager";

	public static final String MENU_MANAGER_TOOLS_ENUMERATION_MANAGER = "Enumeration_Manager";

	public static final String MENU_MANAGER_TOOLS_EVENT_CONFIGURATION = "Event_Configuration";

	public static final String MENU_MANAGER_TOOLS_SYSTEM_REPORT = "System_Report";

	public static final String MENU_MANAGER_TOOLS_GOLD_MASTER_REPORT = "Gold_Master_Report";
    public static final String MENU_MANAGER_TOOLS_SCHEDULER = "Scheduler";
    public static final String MENU_MANAGER_TOOLS_SECURITY_MANAGER = "Security_Manager";
    public static final String MENU_MANAGER_TOOLS_DISCOVERY_MANAGEMENT = "Discovery_Management";
	
	
	/**
	 * Lower case form of the Discovery_Management label, placed here rather than with the other
	 * tool node names below.
	 */
	public static final String NODE_MENU_TOOLS_DISC_MGMT = "discovery_management";
	
	/**
	 * Labels of the editor and manager windows, which have no node name counterpart in this class.
	 */
	public static final String MENU_CLASS_EDITOR = "Class_Browser";

	public static final String MENU_PQL_EDITOR = "TQL_Builder";

	public static final String MENU_VIEW_MGR = "View_Manager";

	public static final String MENU_TOPO_MGR = "Correlation_Manager";

	public static final String MENU_REPORT_MGR = "Report_Manager";

	public static final String MENU_SERVERDATA_MGR = "Logical_Object_Builder";



	/**
	 * Node names are all lower case; view and domain hold the same strings as MANAGER_VIEW and
	 * MANAGER_DOMAIN, so a comparison by value cannot tell them apart.
	 */
	public static final String NODE_ROOT = "root";

	public static final String NODE_VIEW = "view";

	public static final String NODE_DOMAIN = "domain";

	public static final String NODE_PROTOCOL = "protocol";

	public static final String NODE_CLASS = "class";

	public static final String NODE_METHOD = "method";

	public static final String NODE_MENU_MANAGERS_ALL = "managers";

	public static final String NODE_MENU_MAP_SAVE = "save";

	public static final String NODE_MENU_MAP_CHANGE_PASS = "change_password";

	public static final String NODE_MENU_MAP_LAYER_SETUP = "layer_setup";

	public static final String NODE_MENU_EDIT_FILTER_EDITOR = "filter_editor";

	public static final String NODE_MENU_EDIT_FIND = "find";

	public static final String NODE_MENU_TOOLS_DISC_PATT_MNG =
			"discovery_pattern_manager";

	public static final String NODE_MENU_TOOLS_DISC_PATT_EDITOR =
			"discovery_pattern_editor";

	public static final String NODE_MENU_TOOLS_COLLECTION_CONFIG =
			"collection_configuration";

	public static final String NODE_MENU_TOOLS_INSERT_OBJ = "insert_object";

	public static final String NODE_MENU_TOOLS_ROLE_MNG = "role_manager";

	public static final String NODE_MENU_TOOLS_USER_MNG = "user_manager";

	/**
	 * Its value reads show_concurrent_users, matching the Show_Concurrent_Users label rather than
	 * the constant's own name.
	 */
	public static final String NODE_MENU_TOOLS_SHOW_CURRENT_USERS =
			"show_concurrent_users";

	public static final String NODE_MENU_TOOLS_SET_ACTIVE_SERVER = "set_active_server";

	public static final String NODE_MENU_TOOLS_CAT_MNG = "category_manager";

	public static final String NODE_MENU_TOOLS_ENUM_MNG = "enumeration_manager";

	public static final String NODE_MENU_TOOLS_EVENT_CONFIG = "event_configuration";

	public static final String NODE_MENU_TOOLS_SYSTEM_REPORT = "system_report";

	/**
	 * Not just the lower case of the Gold_Master_Report label: the node name carries a system_
	 * prefix.
	 */
	public static final String NODE_MENU_TOOLS_GOLDMASTER_REPORT =
			"system_gold_master_report";
    public static final String NODE_MENU_TOOLS_SCHEDULER = "scheduler";
    public static final String NODE_MENU_TOOLS_SECURITY_MNG = "security_manager";
}
