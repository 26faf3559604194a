/*
 * Shared constants for the main database: fallback connection settings, paths of the XML files for
 * initialisation, sequences and commands, a root directory for access-control files, and an SQL
 * query listing the current user's tables, views and sequences.
 */
package dortanor.server.knowledgebase;

/**
 * Holds constants only, so classes can implement or reference it to use these names without
 * qualification.
 */
public interface DbFinals {
	// default connection settings for the main database
	public static final String DEFAULT_MAIN_USER = "dortanor";

	public static final String DEFAULT_MAIN_PASS = "CHANGE_ME";

	public static final String DEFAULT_MAIN_SID = "skazal";

	public static final String DEFAULT_MAIN_HOST = "localhost";

	public static final String DEFAULT_MAIN_PORT = "1521";

	public static final String FILE_MAIN_INI = "/db/initDatabase.xml";

	public static final String FILE_MAIN_SEQUENCE = "/db/sequences.xml";

	public static final String FILE_MAIN_COMMANDS = "/db/dbCommannds.xml";

	public static final String DIR_ROOT_ACL = "/db/acl";

	// Returns names of all tables/views/sequences owned by current user
	public static final String SQL_SELECT_OBJECTS = "SELECT "
			+ "object_name, object_type "
			+ "FROM user_objects "
			+ "WHERE  object_type IN ('TABLE', 'VIEW', 'SEQUENCE')";

}
