package dortanor.common.system.defines;

/**
 * This class defines general GUI parameters values.
 */
public class DortanorGui{
	
	/**
	 * Map view mode - the admin user works on view
	 */
	public static final int MODE_MAP_VIEW = 0;

	/**
	 * Class editor mode - the admin user works on class editor
	 */
	public static final int MODE_CLASS_EDITOR = 1;
		
	/**
	 * PQL editor mode - the admin user works on PQL editor
	 */
	public static final int MODE_PQL_EDITOR = 2;
		
	/**
	 * View manager mode - the admin user works on view manager
	 */
	public static final int MODE_VIEW_MGR = 3;

	/**
	 * Topology manager mode - the admin user works on topology's objects manager
	 */
	public static final int MODE_TOPO_MGR = 4;
		
	/**
	 * Report manager mode - the admin user works on report manager
	 */
	public static final int MODE_REPORT_MGR = 5;
	/**
	 * Server data manager mode - the admin user works on server data manager
         */
        public static final int MODE_SERVERDATA_MGR = 6;
	
	/**
	 * Path manager mode - the admin user works on path manager.
	 */
	public static final int MODE_PATH_MGR = 7;
		
}
