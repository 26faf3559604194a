/*
 * Holds attribute-name strings for view, layer, link, node and active-event objects, followed by
 * the class names themselves. Most attribute values start with their class name and an underscore;
 * for example, GUI_NODE_LABEL "mapnode_label" starts with GUI_CLASS_NODE "mapnode". GUI_PARENT_ID,
 * the two link end IDs and GUI_UPDATED_TYPE do not follow this pattern.
 */
package dortanor.common.system.defines;

public class ObjectStateHolderAttributeNames {
	public static final String GUI_VIEW_OWNER = "mapview_owner";
	public static final String GUI_PARENT_ID = "root_container";
	/**
	 * Layers have one coordinate attribute per layout style (circular, hierarchic and symmetric),
	 * and the link and node groups below repeat the same three styles.
	 */
	public static final String GUI_LAYER_SYMMETRIC = "maplayer_symetricCordRect";
	public static final String GUI_LAYER_HIERARCHIC = "maplayer_hierarchiCordRect";
	public static final String GUI_LAYER_CIRCULAR = "maplayer_circularCordRect";
	public static final String GUI_CURRENT_LAYOUT = "maplayer_curlayout";
	public static final String GUI_LINK_LABEL = "maplink_label";
	
	public static final String GUI_LINK_STATUS = "maplink_status";
	public static final String GUI_LINK_ID = "maplink_nodeId";
	public static final String GUI_LINK_CLASS = "maplink_realclass";
	public static final String GUI_LINK_CIRCULAR = "maplink_circularCord";
	public static final String GUI_LINK_HIERARCHIC = "maplink_hierarchiCord";
	public static final String GUI_LINK_SYMMETRIC = "maplink_symetricCord";
	public static final String GUI_LINK_END1_ID = "link_end1";
	public static final String GUI_LINK_END2_ID = "link_end2";
	
	/**
	 * These mirror the three link coordinate names with an LC suffix, keeping a separate value for
	 * each layout style.
	 */
	public static final String GUI_LINK_LABELS_CIRCULAR = "maplink_circularCordLC";
	public static final String GUI_LINK_LABELS_HIERARCHIC = "maplink_hierarchiCordLC";
	public static final String GUI_LINK_LABELS_SYMMETRIC = "maplink_symetricCordLC";

	public static final String GUI_LINK_MANUAL = "maplink_manualCord";
	public static final String GUI_NODE_CLASS = "mapnode_realclass";
	public static final String GUI_NODE_ID = "mapnode_nodeId";
	public static final String GUI_NODE_LABEL = "mapnode_label"; 
	public static final String GUI_NODE_STATUS = "mapnode_operstate";
	public static final String GUI_NODE_CIRCULAR = "mapnode_circularCord";
	public static final String GUI_NODE_HIERARCHIC = "mapnode_hierarchiCord";
	public static final String GUI_NODE_SYMMETRIC = "mapnode_symetricCord";
	public static final String GUI_NODE_SONS = "mapnode_sonsNumber";
	public static final String GUI_NODE_MANUAL ="mapnode_manualCord";
	public static final String GUI_EVENT_VIEWS = "activeevent_views";
	public static final String GUI_EVENT_OBJECTID = "activeevent_objectid";
	public static final String GUI_EVENT_MSGID = "activeevent_msgid";
	public static final String GUI_EVENT_MESSAGE = "activeevent_message";
	public static final String GUI_EVENT_SEVERITY = "activeevent_severity";
	public static final String GUI_EVENT_COUNTER = "activeevent_counter";
	public static final String GUI_EVENT_ACK = "activeevent_ack";
		
	/**
	 * Class names that the strings above use as prefixes. Those strings are written out in full,
	 * so changing a class name here does not change them. GUI_STATUS_TABLE, though placed here,
	 * carries the node prefix.
	 */
	public static final String GUI_CLASS_LAYER = "maplayer";
	public static final String GUI_CLASS_VIEW = "mapview";
	public static final String GUI_CLASS_NODE = "mapnode";
	public static final String GUI_CLASS_LINK = "maplink";
	public static final String GUI_CLASS_ACTIVE_EVENT = "activeevent";
	public static final String GUI_STATUS_TABLE = "mapnode_statustable";
	public static final String GUI_UPDATED_TYPE = "type";	
}
