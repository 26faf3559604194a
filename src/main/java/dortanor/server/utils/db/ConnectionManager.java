/*
 * Wraps one JDBC connection with manual commit, a cache of prepared statements keyed by SQL text,
 * and a temp-table helper. Either the caller supplies the connection, which close then leaves
 * open, or the no-argument constructor borrows one from Portable and owns it until close(). Both
 * paths go through init, which turns off auto-commit, commits once and builds the
 * TempTableManager. Update and select statements live in separate maps, and executeBatchAll runs
 * only the update ones. close never commits, so commit or rollback has to be called first; close
 * then releases the statements and, for an owned connection, the connection itself.
 */
package dortanor.server.utils.db;

import dortanor.common.system.exceptions.DortanorDataException;
import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.utils.Portable;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Category;

public class ConnectionManager implements DbFinals
{
  private static Category catDefault;
  Category cat;
  /**
   * Counts owned connections that are open: it is incremented only after the no-argument
   * constructor succeeds and decremented when close releases one, so caller-supplied connections
   * are never counted.
   */
  public static int counter;
  private Connection connection;
  /**
   * True for a caller-supplied connection; only the no-argument constructor clears it, and only
   * after init succeeds, so close leaves foreign connections open.
   */
  private boolean connectionIsForeign;
  /**
   * Maps SQL text to its cached PreparedStatementManager; selectTable does the same for queries.
   */
  private Map updateTable;
  private Map selectTable;
  private TempTableManager tempTableManager;
  private boolean echo;

  public ConnectionManager(Connection connection)
    throws DortanorDataException, DortanorIllegalParameterException
  {
    this.cat = catDefault;

    this.connection = null;

    this.connectionIsForeign = true;

    this.updateTable = new HashMap();

    this.selectTable = new HashMap();

    this.tempTableManager = null;

    this.echo = true;

    // Checked before init, so a null connection is reported as an illegal parameter rather than
    // failing inside init.
    if (connection == null) {
      if (this.cat.isDebugEnabled()) {
        this.cat.debug("Throw exception >>> " + "The DB connection is null");
      }
      throw new DortanorIllegalParameterException("The DB connection is null");
    }

    init(connection);
  }

  public ConnectionManager()
    throws DortanorDataException
  {
    this.cat = catDefault;

    this.connection = null;

    this.connectionIsForeign = true;

    this.updateTable = new HashMap();

    this.selectTable = new HashMap();

    this.tempTableManager = null;

    this.echo = true;
    Connection con = null;
    // Stays true unless every step succeeds; the finally block then closes the borrowed
    // connection, so a failure in Portable or in init does not leak it.
    boolean exception = true;
    try {
      con = Portable.getConnection();
      init(con);
      this.connectionIsForeign = false;
      counter += 1;
      exception = false;
    } finally {
      if (exception) {
        DortanorDB.close(con, null, null);
      }
    }
  }
  private void init(Connection connection) throws DortanorDataException {
    this.connection = connection;
    try {
      // With auto-commit off, every statement joins a transaction that only commit() or rollback()
      // ends.
      this.connection.setAutoCommit(false);

      try
      {
        // Commits once so work starts from an empty transaction; if that fails, the connection is
        // closed, even one supplied by the caller, and the error is rethrown to the outer handler.
        this.connection.commit();
      }
      catch (SQLException commitEx) {
        this.connection.close();
        throw commitEx;
      }
    } catch (SQLException sqlEx) {
      this.cat.error("Failed on setting autocommit ", sqlEx);

      // A failure to set auto-commit and a failure of the first commit both surface as this
      // DortanorDataException with code 10050; the SQLException itself is only logged.
      throw new DortanorDataException("Failed on setting autocommit ", 10050);
    }

    // The helper gets this same connection, so its statements run inside the same manual-commit
    // transaction.
    this.tempTableManager = new TempTableManager(connection);
  }

  /**
   * A null argument restores the class-wide default; statement managers already cached keep the
   * category they were given when created.
   */
  public void setCategory(Category category)
  {
    this.cat = (category != null ? category : catDefault);
  }

  public void commit()
    throws DortanorDataException
  {
    try
    {
      this.connection.commit();
      if (this.cat.isDebugEnabled())
        this.cat.debug("COMMIT");
    }
    catch (SQLException sqlEx) {
      this.cat.error("Failed on commit", sqlEx);

      throw new DortanorDataException(sqlEx, 10050);
    }
  }

  public void rollback()
    throws DortanorDataException
  {
    try
    {
      this.connection.rollback();
    }
    catch (SQLException sqlEx) {
      this.cat.error("Failed on rollback", sqlEx);

      throw new DortanorDataException(sqlEx, 10050);
    }
  }

  /**
   * Flushes the pending batches of update statements only, in map iteration order; it does not
   * commit, and the first SQLException stops the loop and propagates.
   */
  public void executeBatchAll() throws SQLException {
    Iterator iterator = this.updateTable.values().iterator();
    while (iterator.hasNext()) {
      PreparedStatementManager statementManager = (PreparedStatementManager)iterator.next();

      statementManager.executeBatch();
    }
  }

  public void close()
  {
    // Statements are closed before the connection; each cached manager gets close(false) and both
    // maps are cleared, so later prepare calls create new statements.
    closeStatementTable(this.updateTable);
    closeStatementTable(this.selectTable);
    if (!this.connectionIsForeign) {
      DortanorDB.close(this.connection, null, null);
      counter -= 1;
    }
    if ((this.echo) && 
      (this.cat.isDebugEnabled()))
      this.cat.debug("Session closed");
  }

  protected void closeStatementTable(Map statTable)
  {
    if (statTable == null) {
      return;
    }
    Iterator iterator = statTable.values().iterator();
    while (iterator.hasNext()) {
      ((PreparedStatementManager)iterator.next()).close(false);
    }

    statTable.clear();
  }

  /**
   * The one-argument forms turn echo on, which hands the SQL text to the statement manager.
   */
  public PreparedStatementManager prepareStatement4Update(String sqlQuery)
    throws DortanorDataException
  {
    return prepareStatement4Update(sqlQuery, true);
  }

  public PreparedStatementManager prepareStatement4Update(String sqlQuery, boolean withEcho)
    throws DortanorDataException
  {
    return prepareStatement(this.updateTable, sqlQuery, withEcho);
  }

  public PreparedStatementManager prepareStatement4Select(String sqlQuery)
    throws DortanorDataException
  {
    return prepareStatement4Select(sqlQuery, true);
  }

  public PreparedStatementManager prepareStatement4Select(String sqlQuery, boolean withEcho)
    throws DortanorDataException
  {
    return prepareStatement(this.selectTable, sqlQuery, withEcho);
  }

  public int insertIntoTempTable(Collection values)
    throws DortanorDataException
  {
    return this.tempTableManager.insert(values);
  }

  public String getTempTableQuery(Collection values)
    throws DortanorDataException
  {
    return this.tempTableManager.getQuery(values);
  }

  public static String getTempTableQuery()
  {
    return getTempTableQuery(1);
  }

  /**
   * Needs no connection, because TempTableManager builds the query text from the type alone; the
   * no-argument form passes type 1.
   */
  public static String getTempTableQuery(int type)
  {
    return TempTableManager.getQuery(type);
  }

  /**
   * The cache is keyed by exact SQL text, so the same query returns the same manager, and on a hit
   * withEcho is ignored in favour of the setting the manager was created with. On a miss the
   * statement is prepared, given the query text only when echo is wanted, given this manager's
   * current category, and stored in the map passed in, which is also handed to the manager.
   */
  private PreparedStatementManager prepareStatement(Map statTable, String query, boolean withEcho)
    throws DortanorDataException
  {
    try
    {
      PreparedStatementManager statementManager = (PreparedStatementManager)statTable.get(query);

      if (statementManager == null) {
        PreparedStatement preparedStatement = this.connection.prepareStatement(query);

        statementManager = new PreparedStatementManager(preparedStatement, withEcho ? query : null, statTable);

        statementManager.setCategory(this.cat);

        statTable.put(query, statementManager);
      }
      return statementManager;
    } catch (SQLException sqlEx) {
      if (this.cat.isDebugEnabled()) {
        this.cat.debug("Failed on <" + "prepare statement>: ", sqlEx);
      }
      throw new DortanorDataException(sqlEx, 10050);
    }
  }

  public Connection getConnection()
  {
    return this.connection;
  }

  public static Connection getDirectConnection()
    throws Exception
  {
    return getDirectConnection("dortanor", "<password>");
  }

  public static Connection getDirectConnection(String user, String password) throws Exception
  {
    return getDirectConnection(user, password, "SKAZAL", "localhost", "1521");
  }

  public static Connection getDirectConnection(String user, String password, String sid, String hostName, String port)
    throws Exception
  {
    Driver driver = (Driver)Class.forName("oracle.jdbc.driver.OracleDriver").newInstance();

    Properties properties = new Properties();
    properties.put("user", user);
    properties.put("password", password);

    Connection directConnection = driver.connect("jdbc:" + "oracle:thin:@" + hostName + ":" + port + ":" + sid, properties);

    return directConnection;
  }

  /**
   * Controls only the "Session closed" debug line in close; statement echo is chosen separately in
   * each prepare call.
   */
  public void setEcho(boolean echo)
  {
    this.echo = echo;
  }

  static Class connectionManagerClass;
  static
  {
    catDefault = Category.getInstance((connectionManagerClass == null ? (connectionManagerClass = classForName("dortanor.server.utils.db.ConnectionManager")) : connectionManagerClass).getName());

    counter = 0;
  }
  static Class classForName(String className) {
    try { return Class.forName(className); } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
