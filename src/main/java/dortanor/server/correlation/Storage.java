/*
 * Keeps correlation data in the correlationdata table so it lasts across restarts.
 * retrieveCorrelationData reads every row into CorrelationData objects, skipping rows that fail to
 * convert. insertCorrelationDataToDb deletes all rows and inserts the given vector in one
 * transaction, serialized on a static lock that reads do not take. correlationDataPrepareStatement
 * binds one object to the seven insert columns, filling either the trigger columns or the counter
 * column depending on whether the trigger node number is zero.
 */
package dortanor.server.correlation;

import dortanor.common.system.exceptions.DortanorEventException;
import dortanor.common.system.types.correlation.CorrelationData;
import dortanor.common.system.types.events.EventContainerId;
import dortanor.common.system.types.vectors.StringVector;
import dortanor.common.utils.Portable;
import dortanor.server.utils.db.DortanorDB;
import dortanor.server.utils.errors.ErrorMsgUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Vector;

import org.apache.log4j.Category;

/**
 * Responsible for permanent storage for all the Events data that needs to remain between restarts.
 */
public final class Storage
{
  /**
   * Logger named after this class, resolved once through loadClass and cached in storageClass.
   */
  private static final Category cat = Category.getInstance((Storage.storageClass == null ? (Storage.storageClass = loadClass("dortanor.server.correlation.Storage")) : Storage.storageClass).getName());
  // ////////////////////////// FIELDS ///////////////////////////
  // semaphore
  private static final Object semaphoreCorrelation = new Object();

  // ////////////////////////// PRIVATE QUERYS ////////////////////////////
  // system db queries
  private static final String retrieveCorrelationDataQuery = "SELECT * FROM correlationdata";
  /**
   * Runs inside the insert transaction, so the delete commits together with the new rows.
   */
  private static final String deleteCorrelationDataQuery = "DELETE correlationdata";
      // always for all correlationData

  // correlation data queries
  private static final String correlationDataInsertQuery = "INSERT INTO correlationdata " +
      "(root_container, eventbase_affectednodenumber, eventbase_rulename, " +
      "eventbase_triggernodenumber, f_x, triggers_group, triggers_counter) " +
      "VALUES (?, ?, ?, ?, ?, ?, ?)";

  /**
   * Cached Class object used to name the logger.
   */
  static Class storageClass;

  // ////////////////////////// FUNCTIONS ////////////////////////////

  /**
   * Class can not be instantiated.
   */
  private Storage() {}

  // //////////////////////////// API functions ///////////////////////////

  /** Return all the CorrelationEvent from the system db. */
  public static Vector retrieveCorrelationData() throws DortanorEventException {
    Connection connection = null;
    PreparedStatement correlationDataPrepareStatement = null;
    ResultSet resultSet = null;

    Vector corrEventVector = new Vector();
    try {
      connection = Portable.getConnection();
      correlationDataPrepareStatement = connection.prepareStatement(retrieveCorrelationDataQuery);
      resultSet = correlationDataPrepareStatement.executeQuery();
      while (resultSet.next()) {
        // A row that fails to convert is logged and skipped; the remaining rows are still read.
        try {
          EventContainerId containerId = (EventContainerId) resultSet.getObject("root_container");
          int affectedNodeNumber = resultSet.getInt("eventbase_affectednodenumber");
          String ruleName = resultSet.getString("eventbase_rulename");
          int triggerNodeNumber = resultSet.getInt("eventbase_triggernodenumber");
          String allTriggers = resultSet.getString("triggers_group");
          // triggers_group holds the trigger names joined by commas and is split back into a
          // vector here.
          StringVector triggersGroup = new StringVector(allTriggers, ",");
          Object f_x = resultSet.getString("f_x");
          // JDBC getInt returns 0 for SQL NULL, so a row saved with a counter reads
          // triggers_counter as a number and trigger node number as 0, and a trigger row reads
          // counter 0.
          int triggersCounter = resultSet.getInt("triggers_counter");

          CorrelationData corrData = new CorrelationData(containerId, affectedNodeNumber, ruleName, triggerNodeNumber,
              triggersGroup, f_x, triggersCounter);
          corrEventVector.add(corrData);

        } catch (Exception ex) {
          cat.warn("retrievecorrEvent failed", ex);
        }
      }
    } catch (Exception ex) {
      if (cat.isDebugEnabled())
        cat.debug("retrievecorrEvent failed", ex);
      // Failure to connect or run the query is reported with code 40005; rows already read are
      // discarded.
      throw ErrorMsgUtil.getEventException("retrievecorrEvent failed " + ex,
          40005);
    } finally {
      // Resources are closed whether the read succeeded or not.
      DortanorDB.close(connection, correlationDataPrepareStatement, resultSet);
    }
    return corrEventVector;
  }

  /**
   * Replaces the stored correlation data with the given vector. In the insert statement, I always store the correlation event
   * with the same number of attributes ~ same order
   */
  public static void insertCorrelationDataToDb(Vector corrEventVector) throws DortanorEventException {

    synchronized (semaphoreCorrelation) {

      Connection connection = null;
      PreparedStatement correlationDataPrepareStatement = null;
      CorrelationData corrData = null;
      Statement statement = null;
      try {
        connection = Portable.getConnection();
        // Autocommit is off so the delete and all inserts take effect together at commit.
        connection.setAutoCommit(false);
        statement = connection.createStatement();
        statement.executeUpdate(deleteCorrelationDataQuery);
        if (corrEventVector != null) {
          correlationDataPrepareStatement = connection.prepareStatement(correlationDataInsertQuery);

          for (int index = 0; index < corrEventVector.size(); index++) {
            corrData = (CorrelationData) corrEventVector.get(index);
            // The helper binds this row's values onto the same statement and returns it; each row
            // is then queued with addBatch.
            correlationDataPrepareStatement = correlationDataPrepareStatement(correlationDataPrepareStatement, corrData);
            correlationDataPrepareStatement.addBatch();
          }
          // All queued rows go to the database in one batch before the single commit.
          correlationDataPrepareStatement.executeBatch();
          connection.commit();
        }

      } catch (Exception ex) {
        if (cat.isDebugEnabled())
          cat.debug("Exception on creating: " + corrData, ex);
        // corrData names the last row bound before the failure, or null if the delete or
        // connection failed first.
        throw ErrorMsgUtil.getEventException("Exception on creating: " + corrData + " " + ex,
            40002);
      } finally {
        DortanorDB.close(null, statement, null);
        // The delete statement is closed on its own above; the connection is closed with the
        // insert statement.
        DortanorDB.close(connection, correlationDataPrepareStatement, null);
      }

    }
  }

  // //////////////////////////// Inner utils ///////////////////////////

  private static PreparedStatement correlationDataPrepareStatement(
      PreparedStatement correlationDataPrepareStatement, CorrelationData corrData) throws DortanorEventException {
    // JDBC parameters start at 1 and follow the column order of the insert query.
    int index = 1;
    try {
      correlationDataPrepareStatement.setObject(index++, corrData.getContainerId());
      correlationDataPrepareStatement.setInt(index++, corrData.getAffectedNodeNumberInt());
      correlationDataPrepareStatement.setString(index++, corrData.getRuleName());
      // Trigger number 3 binds columns 4 to 6 and leaves triggers_counter null; trigger number 0
      // nulls columns 4 to 6 and stores the counter in column 7.
      if (!(corrData.getTriggerNodeNumberInt() == 0)) {
        correlationDataPrepareStatement.setInt(index++, corrData.getTriggerNodeNumberInt());
        // f_x is stored as its string form, matching how it is read back with getString.
        correlationDataPrepareStatement.setObject(index++, corrData.getF_X().toString());
        correlationDataPrepareStatement.setString(index++, corrData.getTriggersGroupAsString());
        // index is left at 7 here, the last column, so it is not incremented.
        correlationDataPrepareStatement.setNull(index, java.sql.Types.INTEGER);
      } else {
        correlationDataPrepareStatement.setNull(index++, java.sql.Types.INTEGER);
        correlationDataPrepareStatement.setNull(index++, java.sql.Types.VARCHAR);
        correlationDataPrepareStatement.setNull(index++, java.sql.Types.VARCHAR);
        correlationDataPrepareStatement.setInt(index, corrData.getTriggersCounter());
      }

      return correlationDataPrepareStatement;
    } catch (Exception ex) {
      if (cat.isDebugEnabled()) {
        cat.debug("Exception on creating: " + corrData, ex);
      }
      // Any binding failure is reported with code 40006 and ends the whole batch.
      throw ErrorMsgUtil.getEventException("Exception on creating: " + corrData + " " + ex,
          40006);
    }

  }

  /**
   * A missing class is rethrown as NoClassDefFoundError during class initialization.
   */
  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

}
