/*
 * Stores raw events in the rawevents table and deletes them by condition. flush turns each event's
 * object-valued root_container into an Integer id through getContainer, then adds every event that
 * resolves and has a non-null container to one JDBC batch, which is executed and committed once at
 * the end; addEventToBatch binds the 26 columns in table order. removeRawEventsByCondition first
 * normalizes the condition's container through checkContainer, then runs a delete built by
 * SQLBuilderUtil and commits it.
 */
package dortanor.server.world.manager.events.storage.impl.local;

import dortanor.common.system.exceptions.DortanorDataException;
import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.server.utils.db.ConnectionManager;
import dortanor.server.utils.db.PreparedStatementManager;
import dortanor.server.world.manager.WorldSelectorDAO;
import dortanor.server.world.manager.events.storage.Controller;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

import org.apache.log4j.Category;

/**
 * This class is used to save the events to Local Storage
 */
public class EventAdapter
    implements Controller {
  static Category cat = Category.getInstance(EventAdapter.class);

  /**
   * Never throws. A container that cannot be resolved skips just that event, while any other
   * failure, for example in binding or in executeBatch, is logged as a warning and commit is never
   * reached.
   */
  public void flush(Collection events) {
    if (cat.isDebugEnabled()) {
      cat.debug("Begin saving raw events " + events.size());
    }
    ConnectionManager connection = null;
    try {
      connection = new ConnectionManager();
      connection.setCategory(cat);
      // There are 26 placeholders, one per column. addEventToBatch binds four fixed fields, twelve
      // optional ones and data1 to data10, so a new column needs a new placeholder here and a bind
      // at the same position there.
      PreparedStatementManager statement = connection.prepareStatement4Update(
          "INSERT INTO rawevents VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
      for (Iterator iter = events.iterator(); iter.hasNext(); ) {
        ObjectStateHolder event = (ObjectStateHolder) iter.next();
        // This runs before the null check below because it rewrites root_container in place. Any
        // exception, such as a failed lookup or a non-numeric id, drops only this event and is
        // logged only when debug is on.
        try {
          //if have to get container cmdbId by name
          getContainer(event);
        }
        catch (Exception ex) {
          if(cat.isDebugEnabled()){
            cat.debug("Failed to add event: " + event.toXmlString(), ex);
          }
          continue;
        }
        // Events whose container is null are dropped without a log entry. An event with no
        // root_container attribute never gets here, since getContainer throws on it.
        if (event.getAttribute("root_container").getValue() != null) {
          addEventToBatch(statement, event);
        }
      }
      statement.executeBatch();
      connection.commit();
    }
    catch (Exception ex) {
      cat.warn("Failed to save events", ex);
    }
    finally {
      // If the ConnectionManager constructor threw, connection is still null at this point and
      // there is nothing to close.
      if (connection != null) {
        connection.close();
      }
      if (cat.isDebugEnabled()) {
        cat.debug("End saving raw events");
      }
    }
  }

  /**
   * Replaces an object-valued container with the container's Integer id. When the container has no
   * id of its own, the id comes from WorldSelectorDAO.
   */
  private void getContainer(ObjectStateHolder event) throws Exception {
    AttributeStateHolder attrContainer = event.getAttribute("root_container");
    // An Integer or null value passes through unchanged.
    if (attrContainer.getValue() instanceof ObjectStateHolder) {
      ObjectStateHolder container = (ObjectStateHolder) attrContainer.
          getObjectValue();
      if (container.getCmdbObjectId() == null) {
        container = WorldSelectorDAO.getInstance().getObject(
            container, null, true);
      }
      // The id is parsed from its string form. An id printing as 42 becomes Integer 42, while one
      // that is not a decimal int throws NumberFormatException and flush skips the event.
      attrContainer.setValue(Integer.valueOf(container.getCmdbObjectId().toString()));
    }
  }

  /**
   * paramIndex counts up from 1, so each value's column follows only from its place in this
   * sequence, and swapping two binds swaps their columns. For string and date columns an absent
   * attribute is passed as null.
   */
  private void addEventToBatch(PreparedStatementManager statement,
                              ObjectStateHolder event) throws Exception {
    int paramIndex = 1;
    // Column 1 holds the object id as text, the form that EventViewer.getRawEventLayout binds when
    // reading one event by id.
    statement.setString(paramIndex++, event.getCmdbObjectId().toString());
    // The container must be an Integer at this point; getContainer converts an object container
    // to its Integer id.
    statement.setInt(paramIndex++,
                     ( (Integer) event.getAttribute("root_container").getValue()));
    statement.setDate(paramIndex++,
                      ( (Date) event.getAttribute("root_createtime").
                       getValue()));
    statement.setString(paramIndex++,
                        ( (String) event.getAttribute("eventbase_eventid").
                         getValue()));

    AttributeStateHolder attr = event.getAttribute("eventbase_origin");
    statement.setString(paramIndex++,
                        (attr == null ? null : (String) attr.getValue()));

    attr = event.getAttribute("eventbase_category");
    statement.setString(paramIndex++,
                        (attr == null ? null : (String) attr.getValue()));

    attr = event.getAttribute("eventbase_type");
    statement.setString(paramIndex++,
                        (attr == null ? null : (String) attr.getValue()));

    attr = event.getAttribute("eventbase_classname");
    statement.setString(paramIndex++,
                        (attr == null ? null : (String) attr.getValue()));

    attr = event.getAttribute("eventbase_severity");
    statement.setInt(paramIndex++,
                     (attr == null ? null : (Integer) attr.getValue()));

    attr = event.getAttribute("eventbase_message");
    statement.setString(paramIndex++,
                        (attr == null ? null : (String) attr.getValue()));

    attr = event.getAttribute("eventbase_usertime");
    statement.setDate(paramIndex++,
                      (attr == null ? null : (Date) attr.getValue()));

    // Stored as 1 or 0, with a missing attribute or null value stored as 0; EventViewer reads only
    // 1 back as true.
    attr = event.getAttribute("eventbase_iscorr");
    if ( (attr != null) && (attr.getValue() != null)) {
      boolean val = ( (Boolean) attr.getValue()).booleanValue();
      statement.setInt(paramIndex++, (val ? 1 : 0));
    }
    else {
      statement.setInt(paramIndex++, 0);
    }

    attr = event.getAttribute("eventbase_attributename");
    statement.setString(paramIndex++,
                        (attr == null ? null : (String) attr.getValue()));

    attr = event.getAttribute("eventbase_attributevalue");
    statement.setDouble(paramIndex++,
                        (attr == null ? null : (Double) attr.getValue()));

    attr = event.getAttribute("rawevent_subsystem");
    statement.setInt(paramIndex++,
                     (attr == null ? null : (Integer) attr.getValue()));

    attr = event.getAttribute("rawevent_param");
    statement.setString(paramIndex++,
                        (attr == null ? null : (String) attr.getValue()));

    attr = event.getAttribute("eventbase_data1");
    statement.setString(paramIndex++,
                        (attr == null ? null : (String) attr.getValue()));

    attr = event.getAttribute("eventbase_data2");
    statement.setString(paramIndex++,
                        (attr == null ? null : (String) attr.getValue()));

    attr = event.getAttribute("eventbase_data3");
    statement.setString(paramIndex++,
                        (attr == null ? null : (String) attr.getValue()));

    attr = event.getAttribute("eventbase_data4");
    statement.setString(paramIndex++,
                        (attr == null ? null : (String) attr.getValue()));

    attr = event.getAttribute("eventbase_data5");
    statement.setString(paramIndex++,
                        (attr == null ? null : (String) attr.getValue()));

    attr = event.getAttribute("eventbase_data6");
    statement.setString(paramIndex++,
                        (attr == null ? null : (String) attr.getValue()));

    attr = event.getAttribute("eventbase_data7");
    statement.setString(paramIndex++,
                        (attr == null ? null : (String) attr.getValue()));

    attr = event.getAttribute("eventbase_data8");
    statement.setString(paramIndex++,
                        (attr == null ? null : (String) attr.getValue()));

    attr = event.getAttribute("eventbase_data9");
    statement.setString(paramIndex++,
                        (attr == null ? null : (String) attr.getValue()));

    attr = event.getAttribute("eventbase_data10");
    statement.setString(paramIndex++,
                        (attr == null ? null : (String) attr.getValue()));

    statement.addBatch();
  }

  /**
   * The container is normalized first because both the query text and its bindings are derived
   * from the condition. A SQLException is logged and rethrown as DortanorDataException with code
   * 10050, and the delete is committed only after executeUpdate succeeds.
   */
  public void removeRawEventsByCondition(ObjectStateHolder condition) throws DortanorException {
    checkContainer(condition);
    String query = SQLBuilderUtil.buildDeleteQueryByCondition(condition);
    // Opened outside the try, so a failure here propagates as is and the finally block never sees
    // an unopened connection.
    ConnectionManager connection = new ConnectionManager();
    try {
      PreparedStatementManager statement = connection.
          prepareStatement4Update(query);
      if (cat.isInfoEnabled()) {
        cat.info("Query: " + query);
      }
      SQLBuilderUtil.bindAttributes(connection, statement, condition);
      int count = statement.executeUpdate();
      if (cat.isDebugEnabled()) {
        cat.debug("Removed " + count + " rawevents");
      }
      connection.commit();
    }
    catch (SQLException ex) {
      cat.error("Failed oin query: " + query, ex);
      throw new DortanorDataException(ex, 10050);
    }
    finally {
      connection.close();
    }
  }

  public long getNextSequence() {
    return 0;
  }

  public long[] getNextSequence(int count) {
    return new long[0];
  }

  /**
   * An Integer container or a missing attribute is left alone. An object holder is replaced by a
   * new attribute carrying its object id, looked up through WorldSelectorDAO when the holder has
   * none; any other value, null included, removes root_container, so the condition names no
   * container.
   */
  private void checkContainer(ObjectStateHolder condition) throws DortanorException{
    AttributeStateHolder attrContainer = condition.getAttribute("root_container");
    if(attrContainer!=null
         && !(attrContainer.getValue() instanceof Integer)){
      if(attrContainer.getValue() instanceof ObjectStateHolder){
        ObjectStateHolder containerSH = (ObjectStateHolder)attrContainer.getValue();
        if(containerSH.getCmdbObjectId() == null){
          containerSH = WorldSelectorDAO.getInstance().getObject(containerSH, null);
        }
        // Unlike getContainer, the id is kept as getCmdbObjectId returns it and is not converted
        // to Integer.
        condition.setAttribute(new AttributeStateHolder("root_container", containerSH.getCmdbObjectId()));
      }
      else{
        condition.removeAttribute("root_container");
      }
    }
  }
}
