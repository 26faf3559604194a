/*
 * Holds the shared vocabulary of the map server as public static constants: attribute keys, class
 * names, numeric codes and a few fixed key lists. Most string keys follow a "<class>_<attribute>"
 * pattern whose prefix matches one of the CLASS_* values, so "mapview_name" belongs to CLASS_VIEW
 * "mapview" and "mapnode_label" to CLASS_NODE "mapnode". Several constants under different names
 * share one string or number, and code that uses either name reads or writes the same entry. The
 * StringVector fields are built once when the class loads and bundle keys defined here into
 * ordered lists. There is no state or behaviour beyond these values.
 */
package dortanor.common.system.types.mapsymbols;

import dortanor.common.system.types.vectors.StringVector;

public class MapServerFields
{

    /**
     * Two field names, "data_note" then "display_label", in that order; unlike the surrounding
     * keys they carry no class prefix.
     */
    public static final StringVector objectResultFormat = new StringVector(new String[]
    {
        "data_note", "display_label"
    });
    /**
     * Has one entry, "display_label", which is the second entry of objectResultFormat.
     */
    public static final StringVector linkResultFormat = new StringVector(new String[]
    {
        "display_label"
    });

    public static final String DEFAULT_MSG = "map server msg";

    /**
     * Single slash separator for layer paths; it is a different character from
     * GROUP_LABEL_DELIMETER and DELIMETER, which are both "#".
     */
    public static final String LAYER_PATH_DELIMETER = "/";
    public static final String CHILDS = "childs";
    public static final String LAYER_CHILDS = "layerChilds";
    /**
     * Same value as DELIMETER further down, so a label split on either constant breaks at the same
     * "#" characters.
     */
    public static final String GROUP_LABEL_DELIMETER = "#";
    /**
     * Grouping rule codes run 0 to 4 with no gaps; 0 means no grouping, and each other value picks
     * one grouping criterion (class, PQL, attribute or size).
     */
    public static final int NO_GROUP_RULE = 0;
    public static final int GROUP_RULE_BY_CLASS = 1;
    public static final int GROUP_RULE_BY_PQL = 2;
    public static final int GROUP_RULE_BY_ATTRIBUTE = 3;
    public static final int GROUP_RULE_BY_SIZE = 4;
    /**
     * Keys for group objects use the "mapgroup_" prefix of CLASS_GROUP, and the link variants use
     * "mapgrouplink_" from CLASS_GROUP_LINK.
     */
    public static final String MAPGROUP_MINIMUM = "mapgroup_minimumingroup";
    public static final String MAPGROUP_LINK_MINIMUM = "mapgrouplink_minimumingroup";
    public static final String MAPGROUP_SONS = "mapgroup_sons";
    public static final String MAPGROUP_KEY = "mapgroup_key";
    public static final String MAPGROUP_LINK_KEY = "mapgrouplink_key";
    public static final String MAPGROUP_DEFUALT_ICON = "mapgroupdefaulticon";

    /**
     * Symbol alert keys share the "symbolAlert_" prefix of CLASS_SYMBOL_ALERT, and the definition
     * keys the "symbolAlertDef_" prefix of CLASS_SYMBOL_ALERT_DEF.
     */
    public static final String SYMBOLALERT_ISACTIVE = "symbolAlert_isActive";
    public static final String SYMBOLALERT_LOW_LIMIT = "symbolAlert_lowLimit";
    public static final String SYMBOLALERT_HIGH_LIMIT = "symbolAlert_highLimit";
    public static final String SYMBOLALERT_ACTIONS = "symbolAlert_actions";
    public static final String SYMBOLALERTDEF_ALERTS = "symbolAlertDef_alert";
    public static final String SYMBOLALERTDEF_CATEGORY_NAME = "symbolAlertDef_categoryName";

    /**
     * Event alert keys, prefixed with CLASS_EVENT_ALERT "eventAlert".
     */
    public static final String EVENTALERT_ACTIONS = "eventAlert_actions";
    public static final String EVENTALERT_FILTER = "eventAlert_filter";

    /**
     * Keys from here to SLO_ACTION use the "slo_" prefix of CLASS_SLO; SLO_DURATION and
     * SLO_SEVIRITY are reused in sloActionAttributes below.
     */
    public static final String SLO_ISACTIVE = "slo_sloIsActive";
    public static final String SLO_SEVIRITY = "slo_sloSeverity";
    public static final String SLO_LIMIT = "slo_sloLimit";
    public static final String SLO_DURATION = "slo_sloDuration";
    public static final String SLO_ACTION = "slo_sloAction";
    /**
     * Despite the SLO_ name, these keys use the "sloDefinition_" prefix of CLASS_SLO_DEFINITION,
     * not the "slo_" prefix of the keys above.
     */
    public static final String SLO_AVAILABILITY_LIMIT = "sloDefinition_availabilityLimit";
    public static final String SLO_COMPOUND_MODE = "sloDefinition_sloCompoundMode";
    public static final String SLO_CALANDER_MODE = "sloDefinition_sloCalanderMode";
    public static final String SLO_IS_DEFAULT = "sloDefinition_sloIsDefault";
    /**
     * Action keys carry the "sloaction_" prefix and differ from SLO_SEVIRITY and SLO_DURATION,
     * which are "slo_sloSeverity" and "slo_sloDuration".
     */
    public static final String SLOACTION_SEVIRITY = "sloaction_sloSeverity";
    public static final String SLOACTION_DURATION = "sloaction_sloDuration";
    public static final String SLOACTION_AVAILABILITY = "sloaction_sloAvailability";
    /**
     * Day, week and month vector keys, one for each of the three calculation periods coded by
     * SLO_DAILY, SLO_WEEKLY and SLO_MONTHLY.
     */
    public static final String SLO_DAY_VECTOR = "sloDefinition_sloDayVector";
    public static final String SLO_WEEK_VECTOR = "sloDefinition_sloWeekVector";
    public static final String SLO_MONTH_VECTOR = "sloDefinition_sloMonthVector";
    public static final String SLO_GROUP_CALC = "sloDefinition_sloGroupCalc";

    /**
     * Two selectors, 0 for the last availability and 1 for the previous one, matching the "Last"
     * and "Prev" pairs in the REPORT_* column names.
     */
    public static final int SLO_LAST_AVIALABILITY = 0;
    public static final int SLO_PREVIOUS_AVAILABILITY = 1;

    /**
     * Period codes 0, 1 and 2 follow the same day, week, month order as the entries of
     * nodeAvailabilities, so entry 0 is NODE_AVAILABILITY_DAY, entry 1 the week key and entry 2
     * the month key.
     */
    public static final int SLO_DAILY = 0;
    public static final int SLO_WEEKLY = 1;
    public static final int SLO_MONTHLY = 2;
    /**
     * Set to 3, the number of period codes above; valid period codes are 0 to SLO_CALC_TYPES minus
     * one.
     */
    public static int SLO_CALC_TYPES = 3;

    /**
     * Priorities start at 1, not 0, and rise with importance: low 1, medium 2, high 3.
     */
    public static final int SLO_PRIORITY_LOW = 1;
    public static final int SLO_PRIORITY_MED = 2;
    public static final int SLO_PRIORITY_HIGH = 3;

    /**
     * Group calculation modes 0 to 2, where 0 means no group calculation.
     */
    public static final int SLO_GROUP_CALC_NONE = 0;
    public static final int SLO_GROUP_CALC_REGULAR = 1;
    public static final int SLO_GROUP_CALC_COMPOUND = 2;

    /**
     * History data keys use the "symbolHistoryData_" prefix of CLASS_SYMBOL_HISTORY_DATA; the next
     * two use "symbolHistory_" from CLASS_SYMBOL_HISTORY.
     */
    public static final String SYMBOL_HISTORY_DATA_TIME = "symbolHistoryData_time";
    public static final String SYMBOL_HISTORY_DATA_STATE = "symbolHistoryData_state";
    public static final String SYMBOL_HISTORY_LOGICAL_ID = "symbolHistory_logicalId";
    public static final String SYMBOL_HISTORY_DATA = "symbolHistory_data";

    /**
     * Keys of CLASS_SLO_MANAGER, sharing its "sloManager_" prefix.
     */
    public static final String SLO_MANAGER_VIEWNAME = "sloManager_viewName";
    public static final String SLO_MANAGER_PQLNODE = "sloManager_pqlNode";
    public static final String SLO_MANAGER_ALL_HISTORY = "sloManager_allHistory";

    /**
     * View type names are plain lowercase words with no class prefix, unlike the attribute keys.
     */
    public static final String TYPE_REGULAR_MAP = "regular";
    public static final String TYPE_PQL_MAP = "pql";
    public static final String TYPE_KNOWLEDGEBASE_MAP = "knowledgebase";
    public static final String TYPE_RUN_TIME_LAYER = "runtimelayer";
    public static final String USED = "used";

    /**
     * Search option keys carry no class prefix; each names one search setting.
     */
    public static final String FIND_CASE_SENSITIVE = "findCaseSensitive";
    public static final String FIND_WHOLE_WORD = "findWholeWord";
    public static final String FIND_LABEL = "findLabel";
    public static final String FIND_IN = "findIn";
    public static final String FIND_PATTERN = "findPattern";
    public static final String FIND_WITH_PATH = "findWithPath";
    public static final String FIND_VIEWS_IDS = "findViewsIds";
    public static final String FIND_ALL_DB = "findAllDb";
    public static final String FIND_ALL_VIEWS = "findAllViews";

    /**
     * Blinking is the 0 value and not blinking is 1, so a default of 0 means blinking.
     */
    public static final int ACK_DOESNT_BLINK = 1;
    public static final int ACK_BLINK = 0;
    /**
     * Keys from here use the "pqlnodeinfo_" prefix of CLASS_PQLNODEINFO, except the GROUPBY* keys,
     * which use "groupbyDefinition_" from CLASS_GROUPBY_DEFINITION.
     */
    public static final String PQLNODEINFO_ACK_MAPPING = "pqlnodeinfo_ackmapping";
    public static final String PQLNODEINFO_PQLGROUP = "pqlnodeinfo_pqlgroup";
    public static final String PQLNODEINFO_PQLTAGS = "pqlnodeinfo_pqlnodetags";
    public static final String PQLNODEINFO_STATUS_MAPPING = "pqlnodeinfo_statusmapping";
    public static final String PQLNODEINFO_COMPOUND_STATUS_MAPPING = "pqlnodeinfo_compoundstatusmapping";
    public static final String PQLNODEINFO_STATUS_BLOCK = "pqlnodeinfo_statusblock";
    public static final String PQLNODEINFO_LABEL_FUNCTION = "pqlnodeinfo_labelfuncton";
    public static final String PQLNODEINFO_GROUPBY_DEFINITION = "pqlnodeinfo_groupbydef";
    public static final String PQLNODEINFO_COMPOUND_FUNCTION = "pqlnodeinfo_compoundfunction";
    /**
     * Group-by keys share the "groupbyDefinition_" prefix although their constant names start with
     * PQLNODEINFO_.
     */
    public static final String PQLNODEINFO_GROUPBYTYPE = "groupbyDefinition_groupbytype";
    public static final String PQLNODEINFO_GROUPBYPARAMS = "groupbyDefinition_groupbyparams";
    public static final String PQLNODEINFO_GROUPBYLABEL = "groupbyDefinition_groupbylabel";
    public static final String PQLNODEINFO_GROUPBYICON = "groupbyDefinition_groupbyicon";
    public static final String PQLNODEINFO_GROUPBYMINIMUM = "groupbyDefinition_groupbyminimum";
    public static final String PQLNODEINFO_GROUPBY_NOT_DIRECTED = "groupbyDefinition_groupbynotdirected";
    public static final String PQLNODEINFO_GROUPBYORDER = "groupbyDefinition_groupbyorder";
    public static final String PQLNODEINFO_SLOINFO = "pqlnodeinfo_sloinfo";
    public static final String PQLNODEINFO_SYMBOL_ALERT = "pqlnodeinfo_symbolalert";
    public static final String PQLNODEINFO_EVENT_ALERT = "pqlnodeinfo_eventalert";
    public static final String PQLNODEINFO_GROUPBY = " stam ";
    public static final String PQL_PATTERN = "pattern";
    /**
     * View keys use the "mapview_" prefix of CLASS_VIEW; VIEW_LAST_BUILD_TIME is the one key in
     * this block without it.
     */
    public static final String VIEW_OWNER = "mapview_owner";
    public static final String VIEW_GETTINGEVENTS = "mapview_getevents";
    public static final String VIEW_CONTAINER_RULE = "mapview_iscontainerrule";
    public static final String VIEW_TYPE = "mapview_type";
    public static final String VIEW_EVENT_FILTER = "mapview_eventfilter";
    public static final String VIEW_ICON_FUNCTION = "mapview_iconfunction";
    public static final String VIEW_PQL_INFORMATION = "mapview_pqlnodesinformation";
    public static final String VIEW_PQL_ID = "mapview_pqlID";
    public static final String VIEW_HIRARCHI_RULE = "mapview_hirarchirules";
    public static final String VIEW_NAME = "mapview_name";
    public static final String VIEW_PQL_RULE = "mapview_pqlrules";
    public static final String VIEW_DESCRIPTION = "mapview_description";
    public static final String VIEW_SUPPORT_LEVEL = "mapview_supportlevel";
    public static final String VIEW_INTEGRATION_VENDOR = "mapview_integrationVendor";
    public static final String VIEW_SERVICE_NAME = "mapview_servicename";
    public static final String VIEW_ORGANIZATION_NAME = "mapview_organizationname";
    public static final String VIEW_MERGE_LAYERS = "mapview_mergelayers";
    public static final String VIEW_USER_ICON = "mapview_usericon";
    public static final String VIEW_LAYER_PROPERTIES = "mapview_defaultlayerproperties";
    public static final String VIEW_LAST_BUILD_TIME = "viewLastBuildTime";
    public static final String VIEW_GUI_RULE_VECTOR = "mapview_guirulevector";
    public static final String VIEW_GUI_ = "mapview_logicalId";
    /**
     * Shares its value "mapview_logicalId" with VIEW_GUI_ on the line above, so both name the same
     * view attribute.
     */
    public static final String VIEW_LOGICAL_ID = "mapview_logicalId";
    public static final String VIEW_ICON = "mapview_icon";
    public static final String VIEW_LABEL = "mapview_label";
    public static final String VIEW_TAGS = "mapview_tags";
    public static final String VIEW_VIEW_ID = "mapview_viewID";
    public static final String VIEW_SEND_RAW_ADD = "mapview_sendRawAdd";
    public static final String VIEW_SEND_RAW_DELETE = "mapview_sendRawDelete";
    public static final String VIEW_SEND_RAW_UPDATE = "mapview_sendRawUpdate";

    /**
     * Three support level names are stored as capitalised display words, not keys; string matching
     * on them is case sensitive.
     */
    public static final String VIEW_SUPPORT_LEVEL_PLATINUM = "Platinum";
    public static final String VIEW_SUPPORT_LEVEL_GOLD = "Gold";
    public static final String VIEW_SUPPORT_LEVEL_SILVER = "Silver";

    /**
     * More view keys in the "mapview_" family; VIEW_SLO, VIEW_SYMBOL_ALERT and VIEW_EVENT_ALERT
     * are the view-level versions of the matching PQLNODEINFO_ keys.
     */
    public static final String VIEW_USE_METALINKS = "mapview_usemetalinks";
    public static final String VIEW_ACTIVE = "mapview_active";
    public static final String VIEW_PERSISTENT = "mapview_persistent";
    public static final String VIEW_SLO = "mapview_sloinfo";
    public static final String VIEW_SYMBOL_ALERT = "mapview_symbolalert";
    public static final String VIEW_EVENT_ALERT = "mapview_eventalert";;
    public static final String VIEW_LAYER_IDS = "mapview_layer_ids";

    /**
     * Report settings stored on a view, with the same "mapview_" prefix.
     */
    public static final String VIEW_REPORT_MAX_DEPTH = "mapview_reportMaxDepth";
    public static final String VIEW_REPORT_ATTRIBUTES_LIST = "mapview_reportAttrList";
    public static final String VIEW_REPORT_TYPE = "mapview_reportType";

    /**
     * User and profile keys, with no shared class prefix among them.
     */
    public static final String USER_GET_EVENTS = "user_get_events_on_view";
    public static final String PROFILE_MY_VIEW = "profile_my_view";
    public static final String PROFILE_VIEW_GET_EVENTS = "profile_get_events";
    public static final String USER_SYMBOL_LIST = "user_symbol_list";
    public static final String USER_ACTIVE_EVENTS_LIST = "user_active_events_list";
    public static final String USER_EVENTS_LIST = "user_events_list";

    /**
     * Its value is "root_container" even though the constant name is PARENT_ID.
     */
    public static final String PARENT_ID = "root_container";

    /**
     * Each of the five layer rectangle keys has a node counterpart (NODE_SYMMETRIC and the rest)
     * and a link counterpart (LINK_SYMMETRIC and the rest) for the same layout: symmetric,
     * hierarchic, circular, orthogonal and manual.
     */
    public static final String LAYER_SYMMETRIC = "maplayer_symetricCordRect";
    public static final String LAYER_HIERARCHIC = "maplayer_hierarchiCordRect";
    public static final String LAYER_CIRCULAR = "maplayer_circularCordRect";
    public static final String LAYER_ORTHOGONAL = "maplayer_orthogonalCordRect";
    public static final String LAYER_MANUAL = "maplayer_manualCordRect";
    /**
     * Remaining layer keys use the "maplayer_" prefix of CLASS_LAYER.
     */
    public static final String LAYER_CURRENT_LAYOUT = "maplayer_curlayout";
    public static final String LAYER_BACKGROUND = "maplayer_bg_image";
    public static final String LAYER_DIRTY = "maplayer_isdirty";
    public static final String LAYER_IS_FIRST = "maplayer_isfirst";
    public static final String LAYER_TYPE = "maplayer_type";
    public static final String LAYER_LOGICAL_ID = "maplayer_logicalId";
    public static final String LAYER_VIEW_ID = "maplayer_viewID";
    public static final String LAYER_VIEW_NAME = "maplayer_viewName";
    public static final String LAYER_MAX_LABEL_SIZE = "maplayer_maxLabelLength";

    /**
     * Layer property keys use the "layerproperties_" prefix of CLASS_LAYERPROPERTIES; layout keys
     * exist here for disconnected, symmetric, hierarchic and circular layouts only.
     */
    public static final String LAYERPROPERTIES_WIDTH = "layerproperties_width";
    public static final String LAYERPROPERTIES_HEIGHT = "layerproperties_height";
    public static final String LAYERPROPERTIES_DISCONNECTED = "layerproperties_disconnectedlayout";
    public static final String LAYERPROPERTIES_SYMMETRIC = "layerproperties_symmetriclayout";
    public static final String LAYERPROPERTIES_HIERARCHIC = "layerproperties_hierarchiclayout";
    public static final String LAYERPROPERTIES_CIRCULAR = "layerproperties_circularlayout";
    public static final String LAYERPROPERTIES_TAILOR_DATA = "layerproperties_tailordata";
    public static final String LAYERPROPERTIES_LOGICALID = "layerproperties_logicalId";
    public static final String LAYERPROPERTIES_VIEWNAME = "layerproperties_viewName";
    public static final String LAYERPROPERTIES_CURLAYOUT = "layerproperties_currentlayout";
    public static final String LAYERPROPERTIES_LABEL_MAX_SIZE = "layerproperties_labelmaxsize";

    /**
     * Real endpoint keys of CLASS_META_LINK "maplinkmeta", one for each end of the link.
     */
    public static final String META_LINK_REAL_END1 = "maplinkmeta_realend1";
    public static final String META_LINK_REAL_END2 = "maplinkmeta_realend2";

    /**
     * Node keys use the "mapnode_" prefix of CLASS_NODE; NODE_SUB_ALL_LAYER, NODE_OLD_CONTAINER
     * and NODE_VTS_SYMBOL_ID below do not.
     */
    public static final String NODE_PATH = "mapnode_path";
    public static final String NODE_SYMBOL_ID = "mapnode_symbolid";
    public static final String NODE_LOGICAL_ID = "mapnode_logicalId";
    public static final String NODE_ICON = "mapnode_icon";
    public static final String NODE_PQL_GROUP_ID = "mapnode_pqlgroup";
    public static final String NODE_PARENT_ID = "mapnode_parentId";
    public static final String NODE_CLASS = "mapnode_realclass";
    public static final String NODE_CLASS_NAME = "mapnode_mapclass";
    public static final String NODE_SYMBOL_CLASS = "mapnode_symbol_realclass";
    public static final String NODE_ID = "mapnode_nodeId";
    public static final String SOFT_LINK_REAL_SYMBOL_ID = "mapnode_softLinkRealSymbolId";
    public static final String NODE_IS_HIDDEN = "mapnode_hidden";
    public static final String NODE_LABEL = "mapnode_label";
    /**
     * Same string as NODE_LABEL, so the manual label and the label are one attribute, and setting
     * either overwrites the other.
     */
    public static final String NODE_MANUAL_LABEL = "mapnode_label";
    public static final String NODE_ACK_STATE = "mapnode_ackstate";
    public static final String NODE_IS_NEW = "mapnode_isNew";
    public static final String NODE_STATUS = "mapnode_status";
    public static final String NODE_ADMINSTATE = "mapnode_adminstate";
    public static final String NODE_OPERSTATE = "mapnode_operstate";
    public static final String NODE_CORRSTATE = "mapnode_corrstate";
    /**
     * Per-node coordinate keys for the five layouts, each paired with a LAYER_* rectangle key and
     * a LINK_* key for the same layout.
     */
    public static final String NODE_CIRCULAR = "mapnode_circularCord";
    public static final String NODE_HIERARCHIC = "mapnode_hierarchiCord";
    public static final String NODE_SYMMETRIC = "mapnode_symetricCord";
    public static final String NODE_ORTHOGONAL = "mapnode_orthogonalCord";
    public static final String NODE_MANUAL = "mapnode_manualCord";
    public static final String NODE_SONS = "mapnode_sonsNumber";
    public static final String NODE_TAGS = "mapnode_tags";
    public static final String NODE_VIEW_ID = "mapnode_viewID";
    public static final String NODE_REAL_CONTAINER = "mapnode_realcontainer";
    public static final String NODE_SOFTLINK = "mapnode_softlink";
    public static final String NODE_STATUS_TABLE = "mapnode_statustable";
    public static final String NODE_SUB_LINK = "mapnode_sublinks";
    public static final String NODE_SUB_NODE = "mapnode_subnode";
    public static final String NODE_SUB_LAYER = "mapnode_sublayer";
    public static final String NODE_SUB_ALL_LAYER = "node_sub_alllayer";
    public static final String NODE_ACK_FALSE_CHILDS = "mapnode_ackfalsechilds";
    public static final String NODE_OLD_CONTAINER = "oldContainer";
    public static final String NODE_IS_SOFT_LINK = "mapnode_issoftlink";
    public static final String NODE_LAYER = "mapnode_layer";
    public static final String NODE_VIEW_NAME = "mapnode_viewName";
    /**
     * Availability value, priority and duration of a node; the priority is expected to take one of
     * the SLO_PRIORITY_* values 1 to 3.
     */
    public static final String NODE_AVAILABILITY = "mapnode_availability";
    public static final String NODE_AVAILABILITY_PRIORITY = "mapnode_availabilityPriority";
    public static final String NODE_AVAILABILITY_DURATION = "mapnode_availabilityDuration";
    public static final String NODE_LAYER_PROPERTIES = "mapnode_layerproperties";
    public static final String NODE_SHAPE = "mapnode_shape";
    public static final String NODE_TOOLTIP = "mapnode_tooltip";
    public static final String NODE_VTS_SYMBOL_ID = "VTSymbolID";
    /**
     * The three keys collected, in this order, into nodeAvailabilities below.
     */
    public static final String NODE_AVAILABILITY_DAY = "mapnode_availability_day";
    public static final String NODE_AVAILABILITY_WEEK = "mapnode_availability_week";
    public static final String NODE_AVAILABILITY_MONTH = "mapnode_availability_month";
    /**
     * Matrix keys, one for each of the oper, admin and corr states also held in NODE_OPERSTATE,
     * NODE_ADMINSTATE and NODE_CORRSTATE.
     */
    public static final String NODE_MATRIX_OPER = "mapnode_matrix_oper";
    public static final String NODE_MATRIX_ADMIN = "mapnode_matrix_admin";
    public static final String NODE_MATRIX_CORR = "mapnode_matrix_corr";
    public static final String NODE_NOTE = "mapnode_note";
    public static final String NODE_SLECTED_CATEGORY = "mapnode_selected_category";
    public static final String NODE_CATEGORIES = "mapnode_categories";
    public static final String NODE_CATEGORIES_DEFS = "mapnode_categories_defs";
    public static final String NODE_COMPOUND_CATEGORIES = "mapnode_compound_categories";
    public static final String NODE_INDICATORS = "mapnode_indicators";
    public static final String NODE_TRIGGER = "mapnode_trigger";
    public static final String NODE_AFFECTED = "mapnode_affected";
    /**
     * Generic short keys with no class prefix.
     */
    public static final String DATA = "data";
    public static final String NAME = "name";
    public static final String ID = "id";
    /**
     * Three entries in day, week, month order; their positions 0, 1 and 2 equal SLO_DAILY,
     * SLO_WEEKLY and SLO_MONTHLY.
     */
    public static final StringVector nodeAvailabilities = new StringVector(new String[]
    {
        MapServerFields.NODE_AVAILABILITY_DAY, MapServerFields.NODE_AVAILABILITY_WEEK, MapServerFields.NODE_AVAILABILITY_MONTH
    });
    /**
     * Query option keys; the NODE_ ones among them keep the "mapnode_" prefix.
     */
    public static final String HAS_BROTHERS = "has_brothers";
    public static final String NODE_BEGIN_TIME = "mapnode_begintime";
    public static final String NODE_END_TIME = "mapnode_endtime";
    public static final String NODE_WITH_SUB_TREE = "mapnode_withsubtree";
    public static final String NODE_GET_FATHER_LAYER = "mapnode_get_father_layer";

    /**
     * Link keys mix two prefixes: some use "maplink_", others reuse node strings, so LINK_LABEL,
     * LINK_STATUS and the state keys read the same attribute as the matching NODE_ key.
     */
    public static final String LINK_LOGICAL_ID = "maplink_logicalId";
    public static final String LINK_ICON = "maplink_icon";
    public static final String LINK_TAGS = "maplink_tags";
    public static final String LINK_IS_HIDDEN = "maplink_hidden";
    /**
     * Equal to NODE_LABEL "mapnode_label"; the separate user link label is USER_LINK_LABEL
     * "maplink_label".
     */
    public static final String LINK_LABEL = "mapnode_label";
    public static final String USER_LINK_LABEL = "maplink_label";
    public static final String USER_LINK_CLASS = "maplink_realclass";
    /**
     * LINK_STATUS through LINK_CLASS hold the same strings as NODE_STATUS, NODE_ADMINSTATE,
     * NODE_OPERSTATE, NODE_CORRSTATE, NODE_ID and NODE_CLASS.
     */
    public static final String LINK_STATUS = "mapnode_status";
    public static final String LINK_ADMINSTATE = "mapnode_adminstate";
    public static final String LINK_OPERSTATE = "mapnode_operstate";
    public static final String LINK_CORRSTATE = "mapnode_corrstate";
    public static final String LINK_ID = "mapnode_nodeId";
    public static final String LINK_CLASS = "mapnode_realclass";
    public static final String LINK_CIRCULAR = "maplink_circularCord";
    public static final String LINK_HIERARCHIC = "maplink_hierarchiCord";
    public static final String LINK_SYMMETRIC = "maplink_symetricCord";
    public static final String LINK_ORTHOGONAL = "maplink_orthogonalCord";
    public static final String LINK_MANUAL = "maplink_manualCord";
    /**
     * Endpoint keys have a plain "link_" prefix, unlike both the "maplink_" and "mapnode_" keys
     * around them.
     */
    public static final String LINK_END1_ID = "link_end1";
    public static final String LINK_END2_ID = "link_end2";
    /**
     * Same strings as NODE_PQL_GROUP_ID and NODE_VIEW_ID respectively, so node and link share
     * these attribute names.
     */
    public static final String LINK_PQL_GROUP_ID = "mapnode_pqlgroup";
    public static final String LINK_IS_BROTHERS = "maplink_brothers";
    public static final String LINK_VIEW_ID = "mapnode_viewID";
    public static final String LINK_LABEL_END1 = "maplink_labelEnd1";
    public static final String LINK_LABEL_END2 = "maplink_labelEnd2";
    public static final String LINK_GROUP_KEY = "maplink_groupkey";
    public static final String LINK_VIEW_NAME = "maplink_viewName";
    public static final String LINK_NOT_DIRECTED = "maplink_notDirected";

    /**
     * Object id keys with no class prefix.
     */
    public static final String OBJECT_VIEW_IDS = "object_view_ids";
    public static final String OBJECT_IDS = "object_ids";

    /**
     * Category keys use the "mapCategory_" prefix of CLASS_MAP_CATEGORY.
     */
    public static final String MAP_CATEGORY_OPER_STATE = "mapCategory_operState";
    public static final String MAP_CATEGORY_CORR_STATE = "mapCategory_corrState";
    public static final String MAP_CATEGORY_IS_NEW = "mapCategory_isNew";
    public static final String MAP_CATEGORY_NAME = "mapCategory_name";

    /**
     * Plain "pqlgroup" with no prefix; the node and link forms are "mapnode_pqlgroup".
     */
    public static final String GENERAL_PQL_GROUP = "pqlgroup";
    /**
     * Hierarchy rule keys use the "maprulehirarchi_" prefix of CLASS_HIRARCHI_RULE, and the PQL
     * rule keys use "maprulepqlhirarchi_" from CLASS_PQL_RULE.
     */
    public static final String RULE_HIRARCHI_CLASS1 = "maprulehirarchi_objclass1";
    public static final String RULE_HIRARCHI_CLASS2 = "maprulehirarchi_objclass2";
    public static final String RULE_HIRARCHI_LINK = "maprulehirarchi_linktype";
    public static final String RULE_HIRARCHI_VIEWID = "maprulehirarchi_viewid";
    public static final String RULE_HIRARCHI_RELATION = "maprulehirarchi_relations";
    public static final String RULE_PQLHIRARCHI_GROUP1 = "maprulepqlhirarchi_objpqlgroup1";
    public static final String RULE_PQLHIRARCHI_GROUP2 = "maprulepqlhirarchi_objpqlgroup2";
    public static final String RULE_PQLHIRARCHI_LINK_GROUP = "maprulepqlhirarchi_linkgroup";
    /**
     * The two element keys take the "guiRuleStatElement_" prefix of CLASS_GUI_RULE_STATE_ELEMENT,
     * and GUI_RULE_VECTOR takes "guirulestate_" from CLASS_GUI_RULE_STATE.
     */
    public static final String GUI_RULE_STATE_CATEGORIES = "guiRuleStatElement_categoreis";
    public static final String GUI_RULE_STATE_PRIORITY = "guiRuleStatElement_priority";
    public static final String GUI_RULE_VECTOR = "guirulestate_guiRuleVector";
    /**
     * Layer state holder keys share the "lsh" prefix rather than the full CLASS_LAYR_STATES_HOLDER
     * name.
     */
    public static final String LAYER_SH_CATEGORIES_NAMES = "lshCategoriesNames";
    public static final String LAYER_SH_CATEGORIES_DETAILS = "lshCategoriesDetails";
    public static final String LAYER_SH_CATEGORY = "lshCategory";
    public static final String LAYER_SH_CATEGORY_NAME = "lshCategoryName";
    public static final String LAYER_SH_SLO = "lshSlo";
    public static final String LAYER_SH_SLO_DURATION = "lshSloDuration";
    public static final String LAYER_SH_SLO_NAMES = "lshSloNames";
    public static final String LAYER_SH_SLO_DETAILS = "lshSloDetails";
    public static final String LAYER_SH_EMPTY = "lshEmpty";
    /**
     * View profile keys use a "viewprofile_" prefix that matches no CLASS_* value here.
     */
    public static final String VIEW = "view";
    public static final String VIEW_PROFILE_ID = "viewprofile_symbolid";
    public static final String VIEW_PROFILE_GET_EVENTS = "viewprofile_getevetns";
    /**
     * Relation names: father, son, and three brother variants for the first, second or both ends.
     */
    public static final String RELATION_FATHER = "father";
    public static final String RELATION_SON = "son";
    public static final String RELATION_BROTHER_FIRST = "brotherFirst";
    public static final String RELATION_BROTHER_SECOND = "brotherSecond";
    public static final String RELATION_BROTHER_BOTH = "brotherBoth";
    /**
     * Active event keys use the "activeevent_" prefix of CLASS_ACTIVE_EVENT.
     */
    public static final String EVENT_OBJECTID = "activeevent_objectid";
    public static final String EVENT_MSGID = "activeevent_msgid";
    public static final String EVENT_MESSAGE = "activeevent_message";
    public static final String EVENT_SEVERITY = "activeevent_severity";
    public static final String EVENT_COUNTER = "activeevent_counter";
    public static final String EVENT_ACK = "activeevent_ack";

    /**
     * Class names are the prefixes used by the attribute keys above, for example "mapnode" for
     * NODE_* and "maplayer" for LAYER_*.
     */
    public static final String CLASS_CATEGORY_HASH = "categoryHash";
    public static final String CLASS_GUI_RULE_STATE = "guirulestate";
    public static final String CLASS_GUI_RULE_STATE_ELEMENT = "guiRuleStatElement";
    /**
     * INDICATOR_PRECENT and INDICATOR_DATA carry the "indicator_" prefix of CLASS_INDICATOR, while
     * the severity and count keys are bare words.
     */
    public static final String INDICATOR_PRECENT = "indicator_precent";
    public static final String INDICATOR_DATA = "indicator_data";
    public static final String INDICATOR_SEVIRITY = "severity";
    public static final String INDICATOR_COUNT = "count";
    public static final String CLASS_INDICATOR = "indicator";
    public static final String CLASS_LAYR_STATES_HOLDER = "layerStatesHolder";
    public static final String CLASS_MAP_CATEGORY = "mapCategory";
    public static final String CLASS_MAP_OBJECT = "mapobject";
    public static final String CLASS_LAYER = "maplayer";
    public static final String CLASS_PQLNODEINFO = "pqlnodeinfo";
    public static final String CLASS_GROUPBY_DEFINITION = "groupbyDefinition";
    public static final String CATEGORY_DEFINITION_DATA = "categoryDefinitionData";
    public static final String CLASS_CATEGORY_DEFINITION = "categoryDefinition";
    public static final String CLASS_VIEW = "mapview";
    public static final String CLASS_NODE = "mapnode";
    public static final String CLASS_LINK = "maplink";
    public static final String CLASS_HIRARCHI_RULE = "maprulehirarchi";
    public static final String CLASS_PQL_RULE = "maprulepqlhirarchi";
    public static final String CLASS_META_LINK = "maplinkmeta";
    public static final String CLASS_GROUP = "mapgroup";
    public static final String CLASS_GROUP_LINK = "mapgrouplink";
    public static final String CLASS_USER_LINK = "mapuserlink";
    /**
     * The GUI group class names use a different naming style from the server-side CLASS_GROUP
     * "mapgroup" and CLASS_GROUP_LINK "mapgrouplink".
     */
    public static final String CLASS_GUI_GROUP = "objects_group";
    public static final String CLASS_GUI_GROUP_LINK = "links_group";
    public static final String CLASS_SLO = "slo";
    public static final String CLASS_SLO_DEFINITION = "sloDefinition";
    public static final String CLASS_SYMBOL_ALERT = "symbolAlert";
    public static final String CLASS_SYMBOL_ALERT_DEF = "symbolAlertDef";
    public static final String CLASS_EVENT_ALERT = "eventAlert";
    public static final String CLASS_LAYERPROPERTIES = "layerproperties";
    public static final String CLASS_SYMBOL_HISTORY = "symbolHistory";
    public static final String CLASS_SYMBOL_HISTORY_DATA = "symbolHistoryData";
    public static final String CLASS_SLO_MANAGER = "sloManager";
    public static final String CLASS_SLO_RESULT = "sloResult";
    public static final String CLASS_SEQUENCE_ID = "sequenceId";
    public static final String CLASS_INFO = "info";
    /**
     * Key of CLASS_SEQUENCE_ID, using its "sequenceId_" prefix.
     */
    public static final String SEQUENCE_ID_IS_LAST = "sequenceId_isLast";
    public static final String ATTR_CLASSES_NAMES = "classesNames";
    public static final String CLASS_MATRIX = "matrix";
    public static final String CLASS_ACTIVE_EVENT = "activeevent";

    /**
     * Same string as NODE_STATUS_TABLE, so either constant addresses the node's status table.
     */
    public static final String STATUS_TABLE = "mapnode_statustable";
    /**
     * The bare key "type"; the UPDATED, INSERTED, DELETED and related codes further down are the
     * numeric values defined for it.
     */
    public static final String UPDATED_TYPE = "type";
    public static final String LINK_USED = "linkused";

    //SLO REPORTS VARIABLES
    public static final String SLO_REPORT_COLUMN_TIME = "Time";
    /**
     * Column headers are display text with spaces and symbols, not keys.
     */
    public static final String SLO_REPORT_COLUMN_AVAILABILITY = "Availability(%)";
    /**
     * Paging and matrix keys without a class prefix.
     */
    public static final String SYMBOL_ID_TO_GET = "symbolIdToGet";
    public static final String INFO_TOTAL_PAGES = "infoTotalPages";
    public static final String INFO_CURRENT_PAGES = "infoCurrentPages";
    public static final String MATRIX_STATES = "matrixStates";
    public static final String MATRIX_AMOUNT = "matrixAmount";
    /**
     * SLO report request keys; REPORT_SLO_INTERVAL pairs with the SLO_INTERVAL_* values below.
     */
    public static final String REPORT_SLO_DATE_FROM = "reportSloDateFrom";
    public static final String REPORT_SLO_DATE_UNTIL = "reportSloDateUntil";
    public static final String REPORT_SLO_AVAILABLE_LIMIT = "reportSloAvailableLimit";
    public static final String REPORT_SLO_INTERVAL = "reportSloInterval";
    /**
     * Keys use the "sloResult_" prefix of CLASS_SLO_RESULT.
     */
    public static final String SLO_RESULT_INTERVAL = "sloResult_interval";
    public static final String SLO_RESULT_BEGIN_TIME = "sloResult_begintime";
    public static final String SLO_RESULT_DATA = "sloResult_data";
    public static final String SLO_RESULT_LOGICAL_ID = "sloResult_logicalId";
    /**
     * These six report keys alias the node keys, so a report column reads the node attribute
     * directly, for example REPORT_LABEL_ATTR is "mapnode_label".
     */
    public static final String REPORT_LABEL_ATTR = MapServerFields.NODE_LABEL;
    public static final String REPORT_STATUS_ATTR = MapServerFields.NODE_STATUS;
    public static final String REPORT_ACK_ATTR = MapServerFields.NODE_ACK_STATE;
    public static final String REPORT_ADMIN_STATE_ATTR = MapServerFields.NODE_ADMINSTATE;
    public static final String REPORT_CORR_STATE_ATTR = MapServerFields.NODE_CORRSTATE;
    public static final String REPORT_OPER_STATE_ATTR = MapServerFields.NODE_OPERSTATE;
    /**
     * Twelve report columns built from three periods (day, week, month), two selectors (Last,
     * Prev) and two values (Availability, Severity); they contain spaces and are not attribute
     * keys.
     */
    public static final String REPORT_DAY_LAST_AVAILABILITY = "day Last Availability";
    public static final String REPORT_DAY_LAST_SEVIRITY = "day Last Severity";
    public static final String REPORT_DAY_PREV_AVAILABILITY = "day Prev Availability";
    public static final String REPORT_DAY_PREV_SEVIRITY = "day Prev Severity";
    public static final String REPORT_WEEK_LAST_AVAILABILITY = "week Last Availability";
    public static final String REPORT_WEEK_LAST_SEVIRITY = "week Last Severity";
    public static final String REPORT_WEEK_PREV_AVAILABILITY = "week Prev Availability";
    public static final String REPORT_WEEK_PREV_SEVIRITY = "week Prev Severity";
    public static final String REPORT_MONTH_LAST_AVAILABILITY = "month Last Availability";
    public static final String REPORT_MONTH_LAST_SEVIRITY = "month Last Severity";
    public static final String REPORT_MONTH_PREV_AVAILABILITY = "month Prev Availability";
    public static final String REPORT_MONTH_PREV_SEVIRITY = "month Prev Severity";

    /**
     * One hour in milliseconds: 60 times 60 times 1000 is 3600000.
     */
    public static final int SLO_INTERVAL_HOUR = 3600000;
    /**
     * One day in milliseconds: 24 times 3600000 is 86400000.
     */
    public static final int SLO_INTERVAL_DAY = 86400000;
    /**
     * One week in milliseconds: 7 times 86400000 is 604800000, which is still below the int
     * maximum of about 2.147 billion.
     */
    public static final int SLO_INTERVAL_WEEK = 604800000;
    /**
     * Negative, unlike the three millisecond lengths above, so it cannot be mistaken for a real
     * duration.
     */
    public static final int SLO_INTERVAL_MONTH_CALANDER = -2;
    /**
     * Compound function codes: 1 for maximum, 2 for average.
     */
    public static final int COMPOUND_FUNCTION_MAX = 1;
    public static final int COMPOUND_FUNCTION_AVARAGE = 2;

    /**
     * Sixteen entries: four node attributes (label, status, ack, admin state) followed by the
     * twelve day, week and month report columns in declaration order.
     */
    public static final StringVector reportAttributeList = new StringVector(new String[]
    {
        MapServerFields.REPORT_LABEL_ATTR, MapServerFields.REPORT_STATUS_ATTR, MapServerFields.REPORT_ACK_ATTR, MapServerFields.REPORT_ADMIN_STATE_ATTR, MapServerFields.REPORT_DAY_LAST_AVAILABILITY, MapServerFields.REPORT_DAY_LAST_SEVIRITY, MapServerFields.REPORT_DAY_PREV_AVAILABILITY, MapServerFields.REPORT_DAY_PREV_SEVIRITY, MapServerFields.REPORT_WEEK_LAST_AVAILABILITY, MapServerFields.REPORT_WEEK_LAST_SEVIRITY, MapServerFields.REPORT_WEEK_PREV_AVAILABILITY, MapServerFields.REPORT_WEEK_PREV_SEVIRITY, MapServerFields.REPORT_MONTH_LAST_AVAILABILITY, MapServerFields.REPORT_MONTH_LAST_SEVIRITY, MapServerFields.REPORT_MONTH_PREV_AVAILABILITY, MapServerFields.REPORT_MONTH_PREV_SEVIRITY
    });

    /**
     * Nine entries: six node state keys, NODE_AVAILABILITY, then the "slo_" duration and severity
     * keys rather than the "sloaction_" ones.
     */
    public static final StringVector sloActionAttributes = new StringVector(new String[]
    {
        MapServerFields.NODE_LABEL, MapServerFields.NODE_STATUS, MapServerFields.NODE_ACK_STATE, MapServerFields.NODE_ADMINSTATE, MapServerFields.NODE_CORRSTATE, MapServerFields.NODE_OPERSTATE, MapServerFields.NODE_AVAILABILITY, MapServerFields.SLO_DURATION, MapServerFields.SLO_SEVIRITY
    });

    /**
     * Negative so it stays apart from the real change codes, which are all zero or above.
     */
    public static final int UPDATED_NOT_DEFINED = -100;

    /**
     * Change codes for the UPDATED_TYPE key; 5 is not used, so the view and layer codes jump from
     * 4 to 6.
     */
    public static final int UPDATED = 0;

    public static final int INSERTED = 1;

    public static final int DELETED = 2;

    public static final int DELETED_VIEW = 3;

    /**
     * Codes 3 to 8 describe view and layer level changes, after the object-level codes 0 to 2.
     */
    public static final int REBUILDED_VIEW = 4;

    public static final int UPDATE_VIEW = 6;

    public static final int REFRESH_LAYER = 7;
    
    /**
     * Deletion code kept separate from DELETED, 2.
     */
    public static final int DELETED_NO_EVENTS = 8;

    /**
     * Active event codes take their own range, 20 to 25, well above the change codes 0 to 8.
     */
    public static final int ACTIVE_EVENT_USER_DELETE = 20;

    public static final int ACTIVE_EVENT_USER_IN_GROUP = 21;

    public static final int ACTIVE_EVENT_USER_IN_GROUP_DELETE = 22;

    public static final int ACTIVE_EVENT_GROUP = 23;

    public static final int ACTIVE_EVENT_GROUP_DELETE = 24;

    public static final int ACTIVE_EVENT_USER = 25;    
    
    /**
     * Event retrieval modes 1 to 3: all events, active events, or the user's events.
     */
    public static final int GET_EVENTS_ALL = 1;

    public static final int GET_EVENTS_ACTIVE = 2;

    public static final int GET_EVENTS_USER = 3;

    /**
     * Both result codes are negative, so success is -1, not 0, and checks must compare against
     * RESULT_OK.
     */
    public static final int RESULT_OK = -1;
    public static final int RESULT_GENERAL_EXCEPTION = -2;

    /**
     * Same "#" character as GROUP_LABEL_DELIMETER.
     */
    public static final String DELIMETER = "#";
    public static final String CLASS_FOLDER = "folder";
    public static final String CLASS_BAC_FOLDER = "bacfolder";
    /**
     * Same value "folder" as CLASS_FOLDER, so user objects and folders share one class name.
     */
    public static final String CLASS_USER_OBJECT = "folder";
    public static final String CLASS_TREE_NODE = "treeNode";
    /**
     * Folder keys use the "folder_" prefix of CLASS_FOLDER.
     */
    public static final String FOLDER_PARENT_ID = "folder_parentId";
    public static final String FOLDER_NAME = "folder_name";
    public static final String FOLDER_USER_OBJECT = "folder_userObject";
    public static final String FOLDER_SUBSYSTEM = "folder_subSystem";
    public static final String FOLDER_IS_USER_OBJECT_NAME = "folder_isUserObjectName";
    public static final String FOLDER_CHILDS = "folder_childs";
    /**
     * Name list keys, each ending in "Names".
     */
    public static final String NAMES_PQLS = "pqlNames";
    public static final String NAMES_VIEWS = "viewNames";
    public static final String NAMES_TOPO = "topoNames";
    public static final String NAMES_REPORT = "reportNames";
    public static final String NAMES_SERVER_DATA = "serverDataNames";
    public static final String NAMES_COLLECTORS = "collectorNames";
    public static final String NAMES_TIME_RULES = "timeRulesNames";
    public static final String NAMES_EVENT_RULES = "eventRulesNames";
    /**
     * Default category: priority 1 and name "operation".
     */
    public static final int DEFAULT_CATEGORY_PRIORITY = 1;
    public static final String DEFAULT_CATEGORY_NAME = "operation";
    public static final String TYPE_DEFS = "type_defs";
    public static final String ATTRIBUTE_DEFS = "attributes_defs";

    /**
     * Node model strings repeat CLASS_NODE, NODE_ID, NODE_VIEW_ID, NODE_PQL_GROUP_ID and
     * NODE_PARENT_ID exactly.
     */
    public static final String CLASS_MODEL_CLASS_NODE = "mapnode";
    public static final String CLASS_MODEL_NODE_ID = "mapnode_nodeId";
    public static final String CLASS_MODEL_NODE_VIEW_ID = "mapnode_viewID";
    public static final String CLASS_MODEL_NODE_PQL_GROUP_ID = "mapnode_pqlgroup";
    public static final String CLASS_MODEL_NODE_PARENT_ID = "mapnode_parentId";

    public static final String CLASS_MODEL_CLASS_LINK = "maplink";
    /**
     * Uses the "maplink_" prefix, so it differs from LINK_ID "mapnode_nodeId"; the same holds for
     * the link view id and pql group keys here versus LINK_VIEW_ID and LINK_PQL_GROUP_ID.
     */
    public static final String CLASS_MODEL_LINK_ID = "maplink_nodeId";
    public static final String CLASS_MODEL_LINK_VIEW_ID = "maplink_viewID";
    public static final String CLASS_MODEL_LINK_PQL_GROUP_ID = "maplink_pqlgroup";

    /**
     * The group model reuses node attribute strings for its label and parent id, although its
     * class name is "mapgroup".
     */
    public static final String CLASS_MODEL_CLASS_GROUP = "mapgroup";
    public static final String CLASS_MODEL_GROUP_LABEL = "mapnode_label";
    public static final String CLASS_MODEL_GROUP_PARENT_ID = "mapnode_parentId";

    public static final String CLASS_MODEL_CLASS_GROUP_LINK = "mapgrouplink";
    /**
     * The group link model reuses "maplink_" keys under the class name "mapgrouplink".
     */
    public static final String CLASS_MODEL_GROUP_LINK_VIEW_ID = "maplink_viewID";
    public static final String CLASS_MODEL_GROUP_LINK_LABEL = "maplink_label";

    /**
     * Suffixes added to a view name to tell its graph form from its tree form.
     */
    public static final String VIEW_GRAPH_SUFFIX = "_graph";
    public static final String VIEW_TREE_SUFFIX = "_tree";
}
