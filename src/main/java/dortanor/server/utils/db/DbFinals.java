/*
 * Collects the default connection settings, message texts and sizes shared by the classes in this
 * package that implement it, such as ConnectionManager.
 */
package dortanor.server.utils.db;

interface DbFinals
{
  public static final String DEFAULT_USER = "dortanor";
  public static final String DEFAULT_PASS = "<password>";
  public static final String DEFAULT_SID = "SKAZAL";
  public static final String DEFAULT_HOST = "localhost";
  public static final String DEFAULT_PORT = "1521";
  public static final String EX_CONNECTION_IS_NULL = "The DB connection is null";
  public static final String EX_SQL_SETAUTOCOMMIT = "Failed on setting autocommit ";
  public static final String EX_SQL_GETAUTOCOMMIT = "Failed on getting autocommit ";
  public static final String DEBUG_THROW_EXCEPTION = "Throw exception >>> ";
  public static final String DEBUG_EXECUTE = "Execute query: ";
  /**
   * Passing zero to JDBC setFetchSize leaves the number of rows fetched per round trip to the
   * driver.
   */
  public static final int RESULT_SET_FETCH_SIZE = 0;
  /**
   * Matches MAX_BATCH_SIZE in DortanorDB, but the two are separate constants.
   */
  public static final int BATCH_SIZE = 500;
}
