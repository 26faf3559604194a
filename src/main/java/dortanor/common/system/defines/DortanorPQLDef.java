package dortanor.common.system.defines;

/**
 * This class defines general constant values to be used in PQL Definition.
 */
public class DortanorPQLDef{
	
	/**
	 * PQL Definition Priority. The priority is: LOW<MED<HIGH<EXPRESS
	 */
	public static final int PQL_LOW_PRIORITY = 1;
	/**
	 * Callers can compare priorities numerically, since the values rise from low to express (1 to
	 * 4).
	 */
	public static final int PQL_MED_PRIORITY = 2;
	public static final int PQL_HIGH_PRIORITY = 3;	
	public static final int PQL_EXPRESS_PRIORITY = 4;
	
	/**
	 * PQL Definition Group. These are hard coded groups that exist. Groups names
	 * are defined in the method <code>getGroupName</code>.
	 */
	public static final int PQL_GRUOP_ALL = 1;
	/**
	 * Group IDs 1 to 7 map to display names in getGroupName, so any new group needs a case there
	 * too.
	 */
	public static final int PQL_GRUOP_COLLECTORS = 2;
	public static final int PQL_GRUOP_VIEW = 3;
	public static final int PQL_GRUOP_TOPOLOGY = 4;
	public static final int PQL_GRUOP_REPORT = 5;
	public static final int PQL_GRUOP_SERVERDATA = 6;
	public static final int PQL_GROUP_PATHMANAGER = 7;
	
	/**
	 * Empty pql definition's name.
	 */
	public static final String EMPTY_PQL_DEF = "empty_pql";
	
	/**
	 * Label function name. This is the function name that returns string that will be used as
	 * PQL label. 
	 */
	public static final String LABEL_FUNCTION = "defaultLabelFunction"; 
	
	/**
	 * Get the group's name as it should be displayed in the GUI
	 * @param group the group id
	 */
	public static String getGroupName(int group) {
		// Any ID outside 1 to 7, including 0 and negatives, falls to the default and shows "NOT
		// DEFINED".
		switch(group) {
		case PQL_GRUOP_COLLECTORS:
			return "COLLECTORS";
		case PQL_GRUOP_VIEW:
			return "VIEW";
		case PQL_GRUOP_TOPOLOGY:
			return "TOPOLOGY";
		case PQL_GRUOP_REPORT:
			return "REPORT";
		case PQL_GRUOP_SERVERDATA:
			return "SERVER DATA";
		case PQL_GROUP_PATHMANAGER:
			return "PATHMANAGER";  
		case PQL_GRUOP_ALL:
			return "ALL";
		default:
			return "NOT DEFINED";
		}
	}
		
}
