/*
 * Reads raw events back from the rawevents table as ObjectStateHolder records. Most public queries
 * open their own ConnectionManager, bind parameters and pass the statement to one of two mappers.
 * getResult maps each row by column position, in the order EventAdapter writes them, and stops at
 * a row limit. getResultByLayout maps only the columns named in an ObjectLayout and reads every
 * row. Failures are logged and rethrown as DortanorException, and any connection that was opened
 * is closed in a finally block.
 */
package dortanor.server.world.manager.events.storage.impl.local;

import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.knowledgebase.AttributeInfo;
import dortanor.common.system.knowledgebase.KnowledgeBaseModel;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectLayout;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.vectors.BaseVector;
import dortanor.common.system.types.vectors.IntegerVector;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.server.utils.db.DortanorDB;
import dortanor.server.utils.db.ConnectionManager;
import dortanor.server.utils.db.PreparedStatementManager;
import dortanor.server.world.manager.events.storage.Viewer;

import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

import java.sql.ResultSet;
import java.util.Iterator;

import org.apache.log4j.Category;

/**
 * This class is used for event loading from Local Storage
 */
public class EventViewer
    implements Viewer {
  static Category cat = Category.getInstance(EventViewer.class);

  /**
   * Get raw events that were saved after the counter value stored in the
   * fictive active event record
   * @throws DortanorException
   * @return ObjectStateHolderVector
   */
  public ObjectStateHolderVector getRawEvents4Recovery() throws DortanorException {
    // Rows come back in ascending id order, and Integer.MAX_VALUE as the row limit lets getResult
    // read every match. If the subquery finds no row, comparing id with its null result matches
    // nothing, so the vector is empty.
    String query = new StringBuffer("SELECT * FROM rawevents WHERE id > (SELECT activeevent_counter FROM activeevent WHERE root_id = ").
                   append(dortanor.common.system.types.events.EventFinals.FICTIVE_ID).append(") ORDER BY id").toString();
    ConnectionManager conn = new ConnectionManager();
    conn.setCategory(cat);
    try {
      return getResult(conn.prepareStatement4Select(query), Integer.MAX_VALUE);
    }
    catch (Exception ex) {
      cat.warn("Failed to get raw events: " + query, ex);
      throw new DortanorException(ex);
    }
    finally {
      conn.close();
    }
  }

  /**
   * cond must carry root_container as an Integer and eventbase_eventid as a String. A missing
   * attribute or another type throws inside the try and reaches the caller as DortanorException.
   * Newest rows come first, and rowCount caps how many are mapped.
   */
  public ObjectStateHolderVector getRawEventsByActiveEvent(ObjectStateHolder cond, int rowCount) throws DortanorException {
    String query = "SELECT * FROM rawevents WHERE root_container = ? AND eventbase_eventid = ? ORDER BY id DESC";
    ConnectionManager conn = new ConnectionManager();
    conn.setCategory(cat);
    try {
      PreparedStatementManager statement = conn.prepareStatement4Select(query);
      statement.setInt(1, ((Integer)cond.getAttribute("root_container").getValue()).intValue());
      statement.setString(2, (String)cond.getAttribute("eventbase_eventid").getValue());
      return getResult(statement, rowCount);
    }
    catch (Exception ex) {
      cat.warn("Failed to get raw events: " + query, ex);
      throw new DortanorException(ex);
    }
    finally {
      conn.close();
    }
  }

  public ObjectStateHolderVector getRawEventsByContainer(ObjectStateHolder cond, int rowCount) throws DortanorException {
    // Returns one container's events whose severity differs from the given one, newest first; both
    // attributes in cond must hold Integer values.
    String query = "SELECT * FROM rawevents WHERE root_container = ? AND eventbase_severity != ? ORDER BY id DESC";
    ConnectionManager conn = new ConnectionManager();
    conn.setCategory(cat);
    try {
      PreparedStatementManager statement = conn.prepareStatement4Select(query);
      statement.setInt(1, ((Integer)cond.getAttribute("root_container").getValue()).intValue());
      statement.setInt(2, ((Integer)cond.getAttribute("eventbase_severity").getValue()).intValue());
      return getResult(statement, rowCount);
    }
    catch (Exception ex) {
      cat.warn("Failed to get raw events: " + query, ex);
      throw new DortanorException(ex);
    }
    finally {
      conn.close();
    }
  }

  public ObjectStateHolderVector getCompoundRawEvents(ObjectStateHolder cond, int rowCount) throws
      DortanorException {
    ConnectionManager conn = new ConnectionManager();
    conn.setCategory(cat);
    // The IN list is a temp-table subquery rather than inlined ids. The code binds parameter 1 to
    // the temp index and parameter 2 to the severity, so the fragment from getTempTableQuery
    // supplies the first placeholder.
    String query =
        new StringBuffer("SELECT * FROM rawevents WHERE root_container IN ").
        append(ConnectionManager.getTempTableQuery(1)).append(" AND ")
        .append("eventbase_severity").append(" != ?")
        .append(" ORDER BY id DESC").toString();
    try {
      // The ids must be inserted on this same connection before the select runs, since the
      // returned index is what the query filters on. root_container must hold an IntegerVector
      // here, not a single Integer.
      int tempIndex = conn.insertIntoTempTable( ( (IntegerVector) cond.
          getAttribute("root_container").getValue()).values());
      PreparedStatementManager statement = conn.prepareStatement4Select(query);
      statement.setInt(1, tempIndex);
      statement.setInt(2,
                       ( (Integer) cond.getAttribute("eventbase_severity").
                        getValue()).intValue());
      return getResult(statement, rowCount);
    }
    catch (Exception ex) {
      cat.warn("Failed to get raw events", ex);
      throw new DortanorException(ex);
    }
    finally {
      conn.close();
    }
  }

  /**
   * Unlike the position-based queries, this has no row limit: getResultByLayout maps every
   * matching row, reading only the columns the layout names.
   */
  public ObjectStateHolderVector getRawEventsByCondition(
      ObjectStateHolder cond, ObjectLayout layout) throws DortanorException {
    ConnectionManager conn = new ConnectionManager();
    conn.setCategory(cat);
    String query = SQLBuilderUtil.buildSelectQueryByCondition(cond, layout);
    try {
      PreparedStatementManager statement = getStatement(conn, cond, query);
      return getResultByLayout(statement, layout);
    }
    catch (Exception ex) {
      cat.warn("Failed to get raw events by condition: " +
               cond.toXmlString(), ex);
      throw new DortanorException(ex);
    }
    finally {
      conn.close();
    }
  }

  public ObjectStateHolder getRawEventLayout(CmdbObjectID objId,
                                             ObjectLayout layout) throws
      DortanorException {
    // A null or empty layout returns a bare raw event holding only the id, without touching the
    // database. The same holder is returned when no row has that id; otherwise only the first row
    // is mapped.
    if (layout == null || layout.isEmpty()) {
      return new ObjectStateHolder("rawevent", 6,
          objId);
    }
    ConnectionManager conn = new ConnectionManager();
    conn.setCategory(cat);
    String query = SQLBuilderUtil.buildSelectQueryById(layout);
    try {
      PreparedStatementManager statement = conn.prepareStatement4Select(query);
      statement.setString(1, objId.toString());
      ResultSet rs = statement.executeQuery();
      if (rs.next()) {
        return getResultSet(rs, layout);
      }
      return new ObjectStateHolder("rawevent", 6,
          objId);
    }
    catch (Exception ex) {
      cat.warn("Failed to get layout for raw event " + objId + ": " +
               layout.toXmlString(), ex);
      throw new DortanorException(ex);
    }
    finally {
      conn.close();
    }
  }

  /**
   * Values are bound by position in the order of getAttributeAll, which must match the order in
   * which SQLBuilderUtil placed the placeholders for the same condition. Each list attribute takes
   * one slot, holding its temp-table index.
   */
  private PreparedStatementManager getStatement(ConnectionManager conn, ObjectStateHolder cond,
                                                String query) throws Exception {
    PreparedStatementManager statement = conn.prepareStatement4Select(query, true);
    int paramIndex = 1;
    // a condition with an id is built as "id = ?" alone
    if (cond.getCmdbId() != null) {
      statement.setString(paramIndex, cond.getCmdbId().toString());
      return statement;
    }
    for (Iterator iter = cond.getAttributeAll().iterator(); iter.hasNext(); ) {
      AttributeStateHolder attr = (AttributeStateHolder) iter.next();
      if (!attr.isList()) {
        statement.setObject(paramIndex++, attr.getValue(), attr.getTypeInt());
      }
      else {
        // list values are bound through a temp table index
        int index = conn.insertIntoTempTable( ( (BaseVector) attr.getValue()).
                                             values());
        statement.setInt(paramIndex++, index);
      }
    }
    return statement;
  }

  /**
   * Maps at most maxRowCount rows. next() is evaluated before the count check, so with maxRowCount
   * 2 and five rows, rows one and two are added, the third next() moves to row three, 3 <= 2 fails
   * and the loop ends. A maxRowCount of 0 yields an empty vector.
   */
  private ObjectStateHolderVector getResult(PreparedStatementManager statement, int maxRowCount) throws Exception {
    ObjectStateHolderVector result = new ObjectStateHolderVector();
    ResultSet resultSet = null;
    try {
      resultSet = statement.executeQuery();
      for(int rowCount = 1; resultSet.next() && rowCount <= maxRowCount; rowCount++){
        result.add(getResultSet(resultSet));
      }
      return result;
    }
    finally {
      // Only the result set is closed here; the statement is left to the caller, which closes its
      // ConnectionManager.
      DortanorDB.close(null, null, resultSet);
    }
  }

  /**
   * Reads columns by position, in the order flush writes them; the id in column 1 is not read back.
   */
  private ObjectStateHolder getResultSet(ResultSet resultSet) throws Exception {
    ObjectStateHolder rawEvent = new ObjectStateHolder("rawevent", 1);
    // Starts at 2 and runs to 26, one column per attribute, matching the bind order in
    // EventAdapter.addEventToBatch; a column added there must be read here at the same position.
    int paramIndex = 2;
    // getInt returns 0 for SQL NULL, so a NULL container, severity or subsystem reads back as 0
    // rather than null, and getDouble likewise gives 0.0 for the attribute value.
    rawEvent.setAttribute(new AttributeStateHolder("root_container",
        new Integer(resultSet.getInt(paramIndex++)),
        "Integer"));
    rawEvent.setAttribute(new AttributeStateHolder("root_createtime",
        resultSet.getTimestamp(paramIndex++), "Date"));
    rawEvent.setAttribute(new AttributeStateHolder("eventbase_eventid",
        resultSet.getString(paramIndex++), "String"));
    rawEvent.setAttribute(new AttributeStateHolder("eventbase_origin",
        resultSet.getString(paramIndex++), "String"));
    rawEvent.setAttribute(new AttributeStateHolder("eventbase_category",
        resultSet.getString(paramIndex++), "String"));
    rawEvent.setAttribute(new AttributeStateHolder("eventbase_type",
        resultSet.getString(paramIndex++), "String"));
    rawEvent.setAttribute(new AttributeStateHolder("eventbase_classname",
        resultSet.getString(paramIndex++), "String"));
    rawEvent.setAttribute(new AttributeStateHolder("eventbase_severity",
        new Integer(resultSet.getInt(paramIndex++)),
        "Integer"));
    rawEvent.setAttribute(new AttributeStateHolder("eventbase_message",
        resultSet.getString(paramIndex++), "String"));
    rawEvent.setAttribute(new AttributeStateHolder("eventbase_usertime",
        resultSet.getTimestamp(paramIndex++), "Date"));
    // Only 1 becomes true; 0, NULL (read as 0) and any other number become false.
    rawEvent.setAttribute(new AttributeStateHolder("eventbase_iscorr",
        Boolean.valueOf(resultSet.getInt(paramIndex++) == 1),
        "Boolean"));
    rawEvent.setAttribute(new AttributeStateHolder("eventbase_attributename",
        resultSet.getString(paramIndex++), "String"));
    rawEvent.setAttribute(new AttributeStateHolder(
        "eventbase_attributevalue", new Double(resultSet.getDouble(paramIndex++)),
        "Double"));
    rawEvent.setAttribute(new AttributeStateHolder("rawevent_subsystem",
        new Integer(resultSet.getInt(paramIndex++)),
        "Integer"));
    rawEvent.setAttribute(new AttributeStateHolder("rawevent_param",
        resultSet.getString(paramIndex++), "String"));
    rawEvent.setAttribute(new AttributeStateHolder("eventbase_data1",
        resultSet.getString(paramIndex++), "String"));
    rawEvent.setAttribute(new AttributeStateHolder("eventbase_data2",
        resultSet.getString(paramIndex++), "String"));
    rawEvent.setAttribute(new AttributeStateHolder("eventbase_data3",
        resultSet.getString(paramIndex++), "String"));
    rawEvent.setAttribute(new AttributeStateHolder("eventbase_data4",
        resultSet.getString(paramIndex++), "String"));
    rawEvent.setAttribute(new AttributeStateHolder("eventbase_data5",
        resultSet.getString(paramIndex++), "String"));
    rawEvent.setAttribute(new AttributeStateHolder("eventbase_data6",
        resultSet.getString(paramIndex++), "String"));
    rawEvent.setAttribute(new AttributeStateHolder("eventbase_data7",
        resultSet.getString(paramIndex++), "String"));
    rawEvent.setAttribute(new AttributeStateHolder("eventbase_data8",
        resultSet.getString(paramIndex++), "String"));
    rawEvent.setAttribute(new AttributeStateHolder("eventbase_data9",
        resultSet.getString(paramIndex++), "String"));
    rawEvent.setAttribute(new AttributeStateHolder("eventbase_data10",
        resultSet.getString(paramIndex++), "String"));
    return rawEvent;
  }

  /**
   * Reads every row with no limit, closing only the result set, as getResult does.
   */
  private ObjectStateHolderVector getResultByLayout(PreparedStatementManager statement, ObjectLayout layout) throws
      Exception {
    ObjectStateHolderVector result = new ObjectStateHolderVector();
    ResultSet resultSet = null;
    try {
      resultSet = statement.executeQuery();
      while (resultSet.next()) {
        result.add(getResultSet(resultSet, layout));
      }
      return result;
    }
    finally {
      DortanorDB.close(null, null, resultSet);
    }
  }

  private ObjectStateHolder getResultSet(ResultSet resultSet,
                                         ObjectLayout layout) throws Exception {
    ObjectStateHolder rawEvent = new ObjectStateHolder("rawevent", 1);
    // Each layout child's name is looked up in KnowledgeBaseModel and is also used as the column
    // label, so layout names must match rawevents column names.
    for (Iterator iter = layout.getAll().iterator(); iter.hasNext(); ) {
      AttributeInfo attrInfo = KnowledgeBaseModel.
          getInstance().findAttribute( ( (ObjectLayout) iter.next()).
                                      getName());
      if (cat.isDebugEnabled())
        cat.debug(">>> get attr " + attrInfo);
      Object value = resultSet.getObject(attrInfo.getName());
      if (cat.isDebugEnabled())
        cat.debug(">>> value = " + value);
      if (value != null) {
        // convert the numeric column value to the attribute's type
        switch (attrInfo.getType()) {
          case 1:
            value = new Integer( ( (Number) value).intValue());
            break;
          case 3:
            value = new Double( ( (Number) value).doubleValue());
            break;
          case 6:
            value = Boolean.valueOf( ( (Number) value).intValue() == 1);
            break;
          case 7:
            value = new Integer( ( (Number) value).intValue());
            break;
          default:
            break;
        }
      }
      // A NULL column is still set, as an attribute with a null value, so each layout entry yields
      // an attribute.
      rawEvent.setAttribute(new AttributeStateHolder(attrInfo.
          getName(), value, attrInfo.getType()));
    }
    if (cat.isDebugEnabled())
      cat.debug("found rawevent: " + rawEvent.toXmlString());
    return rawEvent;
  }
}
