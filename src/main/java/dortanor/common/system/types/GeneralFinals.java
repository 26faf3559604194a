package dortanor.common.system.types;

/**
 * <p/>
 *
 * General constants used in the code.
 *
 */
public interface GeneralFinals
{
	// Types of logical connection between conditions.
	String LOGICAL_AND = "and";
	String LOGICAL_OR  = "or";

	// Used to separate between elements in a vector.
	String VECTOR_DELIMITER = ",";

	/**
	 * Milliseconds in one minute: 60 * 1000 = 60000.
	 */
	long MILI_TO_MINUTE = 60 * 1000;

    // In Unix systems this character represent new line
    String NEW_LINE = "\n";
}
