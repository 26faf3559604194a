package dortanor.common.system.defines;

/**
 * This interface defines the PQL results format types.
 * When dortanor defines pql, it should select the proper result
 * format for it, in order to save memory, and improve performance.
 */
public interface DortanorPQLResultFormat{
 	
 	 /**
	  * This result format allows ALL the PQL result - all nodes IDs are kept in memory.
	  */
	 public static final int LIST = 1;
	 
	 /**
	  * This result format allows to hold how many dependants we have of object for particular pql
	  */
	 public static final int COUNTS = 2;
	 
	 /**
	  * This result format keeps only whether results exist.
	  */
	 public static final int EXISTENCE_ONLY = 3;
}
