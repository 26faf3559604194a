package dortanor.common.system.defines;

/**
 * This class defines the Dortanor system log's categories names.
 */
public class DortanorCategory{
			
	/**
	 * Scheduler category
	 */
	public static final String SCHEDULER = "Scheduler";				
	
}
