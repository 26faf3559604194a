/*
 * Holds the class and attribute names the path model is stored under. Each attribute value starts
 * with its owning class's name and an underscore, so a name here must match the stored model text
 * exactly.
 */
package dortanor.common.system.defines;

/**
 * This class defines the Dortanor system's pathings definitions and names.
 */
public class DortanorPathDef{
		
	/**
	 * Class names in model
	 */
	public static final String CLASS_PATH_PARAM = "pqlpathparam";
	/**
	 * CLASS_PATH_LINK is pathlink, a different class from PATH_LINK_CLASS (pqlpathlink) further
	 * down; the two constant names differ only in word order.
	 */
	public static final String CLASS_PATH_LINK = "pathlink";
	public static final String CLASS_PATH_CON = "pathconnector";
	
	
	/**
	 * Attribute names in model
	 */
	public static final String ATTR_PATH_NAME = "pqlpathparam_pathname";
	public static final String ATTR_PATH_SRC_PQL = "pqlpathparam_srcpql";
   	/**
   	 * Source and destination come in pairs: srcpql with dstpql here, then srcend with dstend and
   	 * srccon with dstcon below.
   	 */
   	public static final String ATTR_PATH_DST_PQL = "pqlpathparam_dstpql";   	
	public static final String ATTR_PATH_PQL = "pqlpathparam_pathpql";
	public static final String ATTR_PATH_SRC_END = "pqlpathparam_srcend";
	public static final String ATTR_PATH_SRC_CON = "pqlpathparam_srccon";
	public static final String ATTR_PATH_DST_END = "pqlpathparam_dstend";
	public static final String ATTR_PATH_DST_CON = "pqlpathparam_dstcon";
	public static final String ATTR_PATH_SRCPATH = "pqlpathparam_pathsrccon";
	public static final String ATTR_PATH_DSTPATH = "pqlpathparam_pathdstcon";
	public static final String ATTR_PATH_LINK = "pqlpathparam_link";
	public static final String ATTR_PATH_TIMEOUT = "pqlpathparam_timeout";
	public static final String ATTR_PATH_NUMBER = "pqlpathparam_pathnumber";
	
	/**
	 * Class names
	 */
	public static final String CLASS_FUNC_PARAM = "pathfuncparam";
	
	
	/**
	 * Attribute names
	 */
	public static final String ATTR_FUNC_PARAM_NAME = "pathfuncparam_name";
	public static final String ATTR_FUNC_PARAM_VALUE = "pathfuncparam_value";
	
	
	/**
	 * Class PQL PathLink
	 */
	public static final String PATH_LINK_CLASS = "pqlpathlink";
	/**
	 * These attributes belong to pqlpathlink, not to the pathlink class whose attributes are
	 * listed last.
	 */
	public static final String ATTR_LINK_PATH_NAME = "pqlpathlink_pathname";
	public static final String ATTR_PQL_PATH_FUNCTIONS = "pqlpathlink_functions";
	public static final String ATTR_PQL_PATH_LINK_NAME = "pqlpathlink_classname";
	/**
	 * Class PathConnector
	 */
	public static final String ATTR_PATH_CON_SRC = "pathconnector_src";
	public static final String ATTR_PATH_CON_DST = "pathconnector_dst";
	
	/**
	 * Class PathLink
	 */
	public static final String ATTR_PATH_LINK_REDUNDENCY = "pathlink_redundency";
	/**
	 * Static and dynamic variants each have their own attribute: redundency beside
	 * dynamicredundency, count beside dynamiccount; the spelling must match the stored names.
	 */
	public static final String ATTR_PATH_LINK_DYNREDUNDENCY = "pathlink_dynamicredundency";
	public static final String ATTR_PATH_LINK_COUNT = "pathlink_count";
	public static final String ATTR_PATH_LINK_DYNCOUNT = "pathlink_dynamiccount";
	
	
}
