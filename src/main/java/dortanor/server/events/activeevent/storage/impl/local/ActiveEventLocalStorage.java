/*
 * Persists active events to the activeevent table through JDBC and reads them back. A caller
 * passes updateActiveEventToDb a Hashtable of three HashSets keyed by EventFinals.REMOVE, CREATE
 * and UPDATE. These are applied in that order on one connection, each step committing on its own,
 * with create and update falling back to per-row writes when their batch throws, and the sets are
 * emptied afterwards. Inserts and updates share one binder: the update binder fills the first 38
 * parameters, which the insert query lays out in the same column order, and the insert binder adds
 * the last three. retrieveActiveEvent maps rows back into ActiveEvent objects,
 * retrieveMaxRawEventId reads the highest rawevents id, and small helpers build per-category state
 * attribute names.
 */
package dortanor.server.events.activeevent.storage.impl.local;

import dortanor.common.system.exceptions.DortanorEventException;
import dortanor.common.system.types.events.ActiveEvent;
import dortanor.common.system.types.events.ContainerData;
import dortanor.common.system.types.events.EventContainerId;
import dortanor.common.system.types.events.EventFinals;
import dortanor.common.system.types.vectors.CmdbIdsVector;
import dortanor.common.system.types.vectors.StringVector;
import dortanor.common.utils.Portable;
import dortanor.common.utils.tools.CategoryTools;
import dortanor.common.utils.tools.EventTools;
import dortanor.server.events.activeevent.storage.ActiveEventStorage;
import dortanor.server.utils.db.DortanorDB;
import dortanor.server.utils.errors.ErrorMsgUtil;

import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.apache.log4j.Category;

/**
 * Holds no instance fields; all state lives in the static query strings and in the connection each
 * call obtains from Portable or is handed by its caller.
 */
public class ActiveEventLocalStorage implements ActiveEventStorage {
	/**
	 * Stack traces of most failures reach this logger only at debug level, while the thrown
	 * DortanorEventException carries just the message text.
	 */
	private static final Category cat = Category.getInstance(ActiveEventLocalStorage.class);
	/**
	 * Regular expression for a run of one or more question marks, passed with the update query to
	 * EventTools.countChar, whose result decides where the insert-only parameters begin.
	 */
	private static final String questionMarkStr = "\\?+";
	/**
	 * Column name of the admin state; it opens both the dynamic attribute list and the dynamic
	 * condition, before any per-category names.
	 */
	private static final String ADMIN_ATTR_NAME = "a_adminstate";
	/**
	 * 41 columns and 41 placeholders. The first 37 columns repeat the exact order of the update
	 * query's SET list and root_id comes 38th, matching the update's WHERE placeholder, so the
	 * update binder can fill parameters 1 to 38 of this insert unchanged; reordering a column in
	 * either query breaks that alignment.
	 */
	private static final String activeEventCreateQuery = "INSERT INTO activeevent (" +
		"root_class,eventbase_classname,eventbase_origin,eventbase_category,eventbase_type," +
		"activeevent_ruletracing,eventbase_message,activeevent_label,eventbase_severity,activeevent_isack," +
		"activeevent_ackby,activeevent_acktime,activeevent_note,activeevent_systemtime,eventbase_usertime," +
		"activeevent_lastsystemtime,activeevent_lastusertime,activeevent_counter,activeevent_createcounter," +
		"activeevent_replacecounter,activeevent_isactive,activeevent_activetime,activeevent_issuppress," +
		"activeevent_suppresstime,eventbase_iscorr,eventbase_attributename,eventbase_attributevalue," +
		"eventbase_data1,eventbase_data2,eventbase_data3,eventbase_data4,eventbase_data5,eventbase_data6," +
		"eventbase_data7,eventbase_data8,eventbase_data9,eventbase_data10," +
		"root_id,root_containerIsLink,root_container,eventbase_eventid" +
		") VALUES (" +
		"?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
		"?, ?, ?, ?, ?, ?, ?, ?, ?, ?" +
		")";
	/**
	 * Parameter 38 is root_id in the WHERE clause. root_containerIsLink, root_container and
	 * eventbase_eventid are absent from the SET list, so an update never changes a stored event's
	 * container or internal id.
	 */
	private static final String activeEventUpdateQuery = "UPDATE activeevent SET " +
		"root_class=?, eventbase_classname=?, eventbase_origin=?, eventbase_category=?, eventbase_type=?, " +
		"activeevent_ruletracing=?, eventbase_message=?, activeevent_label=?, eventbase_severity=?, activeevent_isack=?, " +
		"activeevent_ackby=?, activeevent_acktime=?, activeevent_note=?, activeevent_systemtime=?, eventbase_usertime=?, " +
		"activeevent_lastsystemtime=?, activeevent_lastusertime=?, activeevent_counter=?, activeevent_createcounter=?, " +
		"activeevent_replacecounter=?, activeevent_isactive=?, activeevent_activetime=?, activeevent_issuppress=?, " +
		"activeevent_suppresstime=?, eventbase_iscorr=?, eventbase_attributename=?, eventbase_attributevalue=?, " +
		"eventbase_data1=?, eventbase_data2=?, eventbase_data3=?, eventbase_data4=?, eventbase_data5=?, eventbase_data6=?, " +
		"eventbase_data7=?, eventbase_data8=?, eventbase_data9=?, eventbase_data10=? " +
		"WHERE root_id=?";
	/**
	 * Selects every column; retrieveActiveEvent reads columns by name, so their order in the table
	 * does not matter to it.
	 */
	private static final String retrieveActiveEventQuery = "SELECT * FROM activeevent";
	/**
	 * Its single parameter is the active event id string, the same value the binders put into
	 * root_id on insert and in the update's WHERE clause.
	 */
	private static final String deleteActiveEventByActiveEventIdQuery = "DELETE activeevent WHERE root_id = ?";
	/**
	 * Aliased to id so the result can be read by name; on an empty rawevents table MAX yields SQL
	 * NULL, which JDBC getInt reports as 0.
	 */
	private static final String selectMaxRawEventId = "SELECT MAX(id) id FROM rawevents";

	/**
	 * Builds a comma-separated column list: the admin state first, then three names per category
	 * in CategoryTools order. With categories disk and net the result is
	 * a_adminstate,a_diskstate,a_diskcorrstate,a_diskisnew,a_netstate,a_netcorrstate,a_netisnew;
	 * with no categories it is just a_adminstate.
	 */
	private String getDynamicStatesAttrs() {
		String dynamicStateAttrs = ADMIN_ATTR_NAME;
		String category;
		StringVector sv = CategoryTools.getAllCategoryNames();
		for (int index = 0; index < sv.size(); index++) {
			category = sv.get(index);
			dynamicStateAttrs = dynamicStateAttrs + ',' + getOperStateAttrNameByCategory(category);
			dynamicStateAttrs = dynamicStateAttrs + ',' + getCorrStateAttrNameByCategory(category);
			dynamicStateAttrs = dynamicStateAttrs + ',' + getIsNewAttrNameByCategory(category);
		} // for
		return dynamicStateAttrs;
	} // getDynamicStatesAttrs

	/**
	 * Builds an OR chain that is true when any state column differs from its default: the admin
	 * state against DEFAULT_ADMIN_STATE, each category's oper and corr state against
	 * DEFAULT_STATE, and each isnew column against 1. For one category disk it yields a_adminstate
	 * != <admin default> OR a_diskstate != <default> OR a_diskcorrstate != <default> OR
	 * a_diskisnew != 1. Default values are concatenated as text, not bound as parameters.
	 */
	private String getDynamicStatesCondition() {
		String dynamicStateCondtion = ADMIN_ATTR_NAME + " != " + ContainerData.DEFAULT_ADMIN_STATE;
		String category;
		StringVector sv = CategoryTools.getAllCategoryNames();
		for (int index = 0; index < sv.size(); index++) {
			category = sv.get(index);
			dynamicStateCondtion = dynamicStateCondtion + " OR " + getOperStateAttrNameByCategory(category) + " != " +
				ContainerData.DEFAULT_STATE;
			dynamicStateCondtion = dynamicStateCondtion + " OR " + getCorrStateAttrNameByCategory(category) + " != " +
				ContainerData.DEFAULT_STATE;
			dynamicStateCondtion = dynamicStateCondtion + " OR " + getIsNewAttrNameByCategory(category) + " != 1";
		} // for
		return dynamicStateCondtion;
	} // getDynamicStatesCondition

	/**
	 * Wraps the category name between a_ and state, so disk becomes a_diskstate; the category is
	 * used as given, with no case change or validation.
	 */
	public String getOperStateAttrNameByCategory(String category) {
		return ("a_" + category + "state");
	} // getOperStateAttrNameByCategory

	/**
	 * Same pattern with the corrstate suffix, so disk becomes a_diskcorrstate.
	 */
	public String getCorrStateAttrNameByCategory(String category) {
		return ("a_" + category + "corrstate");
	} // getCorrStateAttrNameByCategory

	/**
	 * Same pattern with the isnew suffix, so disk becomes a_diskisnew.
	 */
	public String getIsNewAttrNameByCategory(String category) {
		return ("a_" + category + "isnew");
	} // getIsNewAttrNameByCategory

	/**
	 * Binds all 41 insert parameters by first letting the update binder fill 1 to 38, then adding
	 * the link flag, the container id string and the internal id. A DortanorEventException from
	 * the update binder propagates unchanged, since that call sits outside the try. The statement
	 * passed in is filled in place and returned, so callers can reuse one prepared insert across
	 * events.
	 */
	private PreparedStatement activeEventPrepareCreateStatement(PreparedStatement activeEventPrepareStatement,
		ActiveEvent activeEvent) throws DortanorEventException {
		activeEventPrepareStatement = activeEventPrepareUpdateStatement(activeEventPrepareStatement, activeEvent);
		try {
			// The update statement binds its placeholders first, so the create statement continues
			// after them. The update query holds 38 placeholders (37 in SET plus root_id), so
			// binding here starts at 39 with the link flag, then the container and the event id.
			int index = EventTools.countChar(questionMarkStr, activeEventUpdateQuery) + 1;
			activeEventPrepareStatement.setBoolean(index++, activeEvent.getContainerId().isLink());
			activeEventPrepareStatement.setString(index++, activeEvent.getContainerId().toString());
			activeEventPrepareStatement.setString(index, activeEvent.getInternalId());
		} catch (Exception ex) {
			if (cat.isDebugEnabled()) {
				cat.debug("Storage.activeEventPrepareCreateStatement() Exception on creating: " +
					activeEvent.toXmlString(), ex);
			} // if
			throw ErrorMsgUtil.getEventException("Exception on creating: " + activeEvent + ' ' + ex, 40006);
		} // try
		return activeEventPrepareStatement;
	} // activeEventPrepareCreateStatement

	/**
	 * Binds the 38 update parameters in SET order and finishes with the active event id at the
	 * WHERE position. Any failure, including a null from a getter that is dereferenced here, is
	 * logged at debug level with the event's XML form and rethrown as a DortanorEventException.
	 * The statement passed in is filled in place and returned.
	 */
	private PreparedStatement activeEventPrepareUpdateStatement(PreparedStatement activeEventPrepareStatement,
		ActiveEvent activeEvent) throws DortanorEventException {
		try {
			int index = 1;
			activeEventPrepareStatement.setString(index++, activeEvent.getClassName());
			activeEventPrepareStatement.setString(index++, activeEvent.getContainerClassName());
			activeEventPrepareStatement.setString(index++, activeEvent.getOrigin());
			activeEventPrepareStatement.setString(index++, activeEvent.getCategory());
			activeEventPrepareStatement.setString(index++, activeEvent.getType());
			activeEventPrepareStatement.setString(index++, activeEvent.getRuleTracing());
			activeEventPrepareStatement.setString(index++, activeEvent.getMessage());
			activeEventPrepareStatement.setString(index++, activeEvent.getLabel());
			// Severity equal to EventFinals.INFO_STATE is written as 0; every other value is
			// written as is. Reading back does not undo this mapping.
			int severity = 0;
			if (activeEvent.getSeverity() != EventFinals.INFO_STATE.intValue()) {
				severity = activeEvent.getSeverity();
			} // if
			activeEventPrepareStatement.setInt(index++, severity);
			boolean isAck = activeEvent.getIsAck();
			activeEventPrepareStatement.setBoolean(index++, isAck);
			activeEventPrepareStatement.setString(index++, activeEvent.getAckBy());
			// Each optional date is converted to a Timestamp through its millisecond value, and a
			// null date is bound as a null Timestamp, so the column is stored as NULL rather than
			// causing an error.
			Timestamp ackTime = null;
			if (activeEvent.getAckTime() != null) {
				ackTime = new Timestamp(activeEvent.getAckTime().getTime());
			} // if
			activeEventPrepareStatement.setTimestamp(index++, ackTime);
			activeEventPrepareStatement.setString(index++, activeEvent.getNote());
			Timestamp systemTime = null;
			if (activeEvent.getSystemTime() != null) {
				systemTime = new Timestamp(activeEvent.getSystemTime().getTime());
			} // if
			activeEventPrepareStatement.setTimestamp(index++, systemTime);
			Timestamp userTime = null;
			if (activeEvent.getUserTime() != null) {
				userTime = new Timestamp(activeEvent.getUserTime().getTime());
			} // if
			activeEventPrepareStatement.setTimestamp(index++, userTime);
			Timestamp lastSystemTime = null;
			if (activeEvent.getLastSystemTime() != null) {
				lastSystemTime = new Timestamp(activeEvent.getLastSystemTime().getTime());
			} // if
			activeEventPrepareStatement.setTimestamp(index++, lastSystemTime);
			Timestamp lastUserTime = null;
			if (activeEvent.getLastUserTime() != null) {
				lastUserTime = new Timestamp(activeEvent.getLastUserTime().getTime());
			} // if
			activeEventPrepareStatement.setTimestamp(index++, lastUserTime);
			int counter = activeEvent.getCounter();
			activeEventPrepareStatement.setInt(index++, counter);
			int createCounter = activeEvent.getCreateCounter();
			activeEventPrepareStatement.setInt(index++, createCounter);
			int replaceCounter = activeEvent.getReplaceCounter();
			activeEventPrepareStatement.setInt(index++, replaceCounter);
			boolean isActive = activeEvent.getIsActive();
			activeEventPrepareStatement.setBoolean(index++, isActive);
			Timestamp activeTime = null;
			if (activeEvent.getActiveTime() != null) {
				activeTime = new Timestamp(activeEvent.getActiveTime().getTime());
			} // if
			activeEventPrepareStatement.setTimestamp(index++, activeTime);
			boolean isSuppress = activeEvent.getIsSuppress();
			activeEventPrepareStatement.setBoolean(index++, isSuppress);
			Timestamp suppressTime = null;
			if (activeEvent.getSuppressTime() != null) {
				suppressTime = new Timestamp(activeEvent.getSuppressTime().getTime());
			} // if
			activeEventPrepareStatement.setTimestamp(index++, suppressTime);
			boolean isCorr = activeEvent.getIsCorr();
			activeEventPrepareStatement.setBoolean(index++, isCorr);
			activeEventPrepareStatement.setString(index++, activeEvent.getAttributeName());
			double attributeValue = activeEvent.getAttributeValue();
			activeEventPrepareStatement.setDouble(index++, attributeValue);
			activeEventPrepareStatement.setString(index++, activeEvent.getData1());
			activeEventPrepareStatement.setString(index++, activeEvent.getData2());
			activeEventPrepareStatement.setString(index++, activeEvent.getData3());
			activeEventPrepareStatement.setString(index++, activeEvent.getData4());
			activeEventPrepareStatement.setString(index++, activeEvent.getData5());
			activeEventPrepareStatement.setString(index++, activeEvent.getData6());
			activeEventPrepareStatement.setString(index++, activeEvent.getData7());
			activeEventPrepareStatement.setString(index++, activeEvent.getData8());
			activeEventPrepareStatement.setString(index++, activeEvent.getData9());
			activeEventPrepareStatement.setString(index++, activeEvent.getData10());
			// This last parameter fills root_id: the WHERE key in an update, and the 38th column
			// in an insert.
			activeEventPrepareStatement.setString(index, activeEvent.getActiveEventId().toString());
		} catch (Exception ex) {
			if (cat.isDebugEnabled()) {
				cat.debug("Storage.activeEventPrepareUpdateStatement() " +
					"Exception on creating: " +
					activeEvent.toXmlString(), ex);
			} // if
			throw ErrorMsgUtil.getEventException("Exception on creating: " + activeEvent + ' ' + ex, 40006);
		} // try
		return activeEventPrepareStatement;
	} // activeEventPrepareUpdateStatement

	/**
	 * Applies removals, then creates, then updates, all on one connection, with each helper
	 * committing its own work, so an earlier step stays committed even if a later one fails. The
	 * three helpers log their own batch failures instead of throwing, so the catch here mainly
	 * reports failures to obtain the connection. Whatever happens, the finally block empties all
	 * three sets in the caller's Hashtable, so pending work is dropped after each call rather than
	 * kept for a retry.
	 */
	public void updateActiveEventToDb(Hashtable activeEvent2DbHashTable) throws DortanorEventException {
		Connection connection = null;
		try {
			// One connection is shared by the three steps; each helper closes only its own
			// statements and leaves the connection open for the next step.
			connection = Portable.getConnection();
			removeActiveEvents(connection, activeEvent2DbHashTable);
			createActiveEvents(connection, activeEvent2DbHashTable);
			updateActiveEvents(connection, activeEvent2DbHashTable);
		} catch (Exception ex) {
			if (cat.isDebugEnabled()) {
				cat.debug("Storage.updateActiveEventToDb() " +
					"Exception on updating active events", ex);
			} // if
			throw ErrorMsgUtil.getEventException("Exception on updating active events " + ex, 40002);
		} finally {
			((HashSet)activeEvent2DbHashTable.get(EventFinals.REMOVE)).clear();
			((HashSet)activeEvent2DbHashTable.get(EventFinals.UPDATE)).clear();
			((HashSet)activeEvent2DbHashTable.get(EventFinals.CREATE)).clear();
			// Only the connection is closed here; the helpers have already released their
			// statements.
			DortanorDB.close(connection, null, null);
		} // try
	} // updateActiveEventToDb

	/**
	 * Deletes by active event id in one batch. A null or empty REMOVE set returns immediately
	 * without touching the connection. A failure is logged and the commit in finally still runs;
	 * nothing is retried row by row.
	 */
	private void removeActiveEvents(Connection connection, Hashtable activeEvent2DbHashTable) {
		PreparedStatement activeEventPrepareStatement = null;
		HashSet activeEventHashSet = (HashSet)activeEvent2DbHashTable.get(EventFinals.REMOVE);
		if ((activeEventHashSet == null) || (activeEventHashSet.isEmpty())) {
			return	;
		} // if
		try {
			activeEventPrepareStatement = connection.prepareStatement(deleteActiveEventByActiveEventIdQuery);
			Iterator iter = activeEventHashSet.iterator();
			while (iter.hasNext()) {
				ActiveEvent activeEvent = (ActiveEvent)iter.next();
				// Only the id matters for a delete; the same single parameter is rebound for each
				// event before it is added to the batch.
				activeEventPrepareStatement.setString(1, activeEvent.getActiveEventId().toString());
				activeEventPrepareStatement.addBatch();
			} // while
			// An id with no matching row deletes nothing and raises no error, so removing an event
			// that was never stored is harmless.
			activeEventPrepareStatement.executeBatch();
			if (cat.isDebugEnabled()) {
				cat.debug("Storage.removeActiveEvents() " +
					"remove " +
					activeEventHashSet.size() + " active event/s");
			} // if
		} catch (Exception ex) {
			cat.warn("Storage.removeActiveEvents() " +
				"Exception on deleting active events " +
				activeEventHashSet, ex);
			cat.error("Storage.removeActiveEvents() " +
				"Exception on deleting active events");
		} finally {
			try {
				// The commit runs on success and on failure alike, and a commit failure is only
				// logged.
				connection.commit();
			} catch (Exception ex) {
				cat.warn("Storage.removeActiveEvents() Failed to commit removeActiveEvents", ex);
			} // try
			DortanorDB.close(null, activeEventPrepareStatement, null);
		} // try
	} // removeActiveEvents

	/**
	 * Inserts the CREATE set as one batch. If the batch throws, the transaction is rolled back,
	 * rollback errors are ignored, and each event is inserted again on its own; when that single
	 * insert throws, the event's row is rewritten by the update query keyed on root_id instead. An
	 * event that fails both ways is logged and skipped, and the remaining events are still
	 * processed.
	 */
	private void createActiveEvents(Connection connection, Hashtable activeEvent2DbHashTable) {
		PreparedStatement activeEventCreatePrepareStatement = null;
		PreparedStatement activeEventUpdatePrepareStatement = null;
		HashSet activeEventHashSet = (HashSet)activeEvent2DbHashTable.get(EventFinals.CREATE);
		if ((activeEventHashSet == null) || (activeEventHashSet.isEmpty())) {
			return;
		} // if
		try {
			// With auto-commit off, the batch and every per-row write share one transaction,
			// finished by the commit in finally.
			connection.setAutoCommit(false);
			activeEventCreatePrepareStatement = connection.prepareStatement(activeEventCreateQuery);
			Iterator iter = activeEventHashSet.iterator();
			while (iter.hasNext()) {
				ActiveEvent activeEvent = (ActiveEvent)iter.next();
				activeEventCreatePrepareStatement = activeEventPrepareCreateStatement(activeEventCreatePrepareStatement, activeEvent);
				activeEventCreatePrepareStatement.addBatch();
			} // while
			activeEventCreatePrepareStatement.executeBatch();
			if (cat.isDebugEnabled()) {
				cat.debug("Storage.createActiveEvents() " +
					"create " +
					activeEventHashSet.size() + " active event/s");
			} // if
		} catch (Exception ex) {
			cat.warn("Storage.createActiveEvents() " +
				"Exception on creating active events " +
				activeEventHashSet, ex);
			try {
				// Undoes whatever part of the failed batch the driver applied, so the per-row pass
				// starts from the state before the batch.
				connection.rollback();
			} catch (Exception ex1) {
				;
			} // try
			try {
				activeEventUpdatePrepareStatement = connection.prepareStatement(activeEventUpdateQuery);
			} catch (Exception ex1) {
				cat.warn("Storage.createActiveEvents() Failed to prepareStatement(activeEventUpdateQuery)", ex);
			} // try
			// batch failed: create one by one, falling back to an update for each failing event
			Iterator iter = activeEventHashSet.iterator();
			// The same insert statement is reused after the failed batch; each event rebinds all
			// 41 parameters before executing.
			while (iter.hasNext()) {
				ActiveEvent activeEvent = (ActiveEvent)iter.next();
				try {
					// If this insert throws, for example because a row with this root_id already
					// exists, control falls through to the update below for the same event.
					activeEventCreatePrepareStatement = activeEventPrepareCreateStatement(activeEventCreatePrepareStatement, activeEvent);
					activeEventCreatePrepareStatement.execute();
				} catch (Exception ex1) {
					try {
						// The update statement is prepared only inside the failure path; if
						// preparing it failed, it is null here and every fallback fails and is
						// logged.
						activeEventUpdatePrepareStatement = activeEventPrepareUpdateStatement(activeEventUpdatePrepareStatement, activeEvent);
						activeEventUpdatePrepareStatement.execute();
					} catch (Exception ex2) {
						cat.warn("Storage.createActiveEvents() " +
							"Exception on updating active event " +
							activeEvent.toXmlString(), ex2);
						cat.error("Storage.createActiveEvents() " +
							"Exception on updating active event " +
							activeEvent);
					} // try
				} // try
			} // while
		} finally {
			try {
				// Commits the successful batch, or every per-row insert and update that succeeded
				// after a rollback.
				connection.commit();
			} catch (Exception ex) {
				cat.warn("Storage.createActiveEvents() Failed to commit createActiveEvents", ex);
			} // try
			DortanorDB.close(null, activeEventCreatePrepareStatement, null);
			DortanorDB.close(null, activeEventUpdatePrepareStatement, null);
		} // try
	} // createActiveEvents

	/**
	 * Mirror of createActiveEvents: the UPDATE set is written as one batch of updates, and if that
	 * batch throws, the transaction is rolled back and each event is updated on its own, falling
	 * back to an insert when its update throws. An update matching no row completes without error,
	 * so it does not trigger the insert fallback; only a thrown exception does.
	 */
	private void updateActiveEvents(Connection connection, Hashtable activeEvent2DbHashTable) {
		PreparedStatement activeEventUpdatePrepareStatement = null;
		PreparedStatement activeEventCreatePrepareStatement = null;
		HashSet activeEventHashSet = (HashSet)activeEvent2DbHashTable.get(EventFinals.UPDATE);
		if ((activeEventHashSet == null) || (activeEventHashSet.isEmpty())) {
			return;
		} // if
		try {
			// Auto-commit is turned off again because this method can run without
			// createActiveEvents having done so, when the CREATE set is empty.
			connection.setAutoCommit(false);
			activeEventUpdatePrepareStatement = connection.prepareStatement(activeEventUpdateQuery);
			Iterator iter = activeEventHashSet.iterator();
			while (iter.hasNext()) {
				ActiveEvent activeEvent = (ActiveEvent)iter.next();
				activeEventUpdatePrepareStatement = activeEventPrepareUpdateStatement(activeEventUpdatePrepareStatement, activeEvent);
				activeEventUpdatePrepareStatement.addBatch();
			} // while
			activeEventUpdatePrepareStatement.executeBatch();
			if (cat.isDebugEnabled()) {
				cat.debug("Storage.updateActiveEvents() " +
					"update " +
					activeEventHashSet.size() + " active event/s");
			} // if
		} catch (Exception ex) {
			cat.warn("Storage.updateActiveEvents() " +
				"Exception on updating active events " +
				activeEventHashSet, ex);
			try {
				connection.rollback();
			} catch (Exception ex1) {
				;
			} // try
			try {
				activeEventCreatePrepareStatement = connection.prepareStatement(activeEventCreateQuery);
			} catch (Exception ex1) {
				cat.warn("Storage.updateActiveEvents() Failed to prepareStatement(activeEventUpdateQuery)", ex);
			} // try
			// batch failed: update one by one, falling back to a create for each failing event
			Iterator iter = activeEventHashSet.iterator();
			// Each event is tried individually so one bad row no longer blocks the others in the
			// set.
			while (iter.hasNext()) {
				ActiveEvent activeEvent = (ActiveEvent)iter.next();
				try {
					activeEventUpdatePrepareStatement = activeEventPrepareUpdateStatement(activeEventUpdatePrepareStatement, activeEvent);
					activeEventUpdatePrepareStatement.execute();
				} catch (Exception ex1) {
					try {
						// The insert binder fills all 41 parameters, so the new row also gets the
						// container, link flag and internal id that an update never writes.
						activeEventCreatePrepareStatement = activeEventPrepareCreateStatement(activeEventCreatePrepareStatement, activeEvent);
						activeEventCreatePrepareStatement.execute();
					} catch (Exception ex2) {
						cat.warn("Storage.updateActiveEvents() " +
							"Exception on creating active event " +
							activeEvent.toXmlString(), ex2);
						cat.error("Storage.updateActiveEvents() " +
							"Exception on cretaing active event " +
							activeEvent);
					} // try
				} // try
			} // while
		} finally {
			try {
				// Commits the successful batch, or all per-row updates and inserts that succeeded
				// after the rollback.
				connection.commit();
			} catch (Exception ex) {
				cat.warn("Storage.updateActiveEvents() Failed to commit updateActiveEvents", ex);
			} // try
			DortanorDB.close(null, activeEventUpdatePrepareStatement, null);
			DortanorDB.close(null, activeEventCreatePrepareStatement, null);
		} // try
	} // updateActiveEvents

	/**
	 * Reads every activeevent row and rebuilds an ActiveEvent from it by column name, the reverse
	 * of the binders above. clearDanglingActiveEvents runs first and outside the try, so its
	 * exception reaches the caller directly. The vector is returned from finally, so callers get
	 * whatever rows were converted before any failure.
	 */
	public Vector retrieveActiveEvent() throws DortanorEventException {
		Connection connection = null;
		PreparedStatement activeEventPrepareStatement = null;
		ResultSet resultSet = null;
		// Called before the connection for the query is opened; it acquires and releases a
		// connection of its own.
		clearDanglingActiveEvents();
		Vector activeEventVector = new Vector();
		try {
			connection = Portable.getConnection();
			activeEventPrepareStatement = connection.prepareStatement(retrieveActiveEventQuery);
			resultSet = activeEventPrepareStatement.executeQuery();
			while (resultSet.next()) {
				// Per-row try: a row that fails to convert is logged and skipped, and the
				// remaining rows are still read.
				try {
					// root_id holds the string form of the CmdbObjectID bound by the update
					// binder, and restoreObjectID turns it back into an id.
					CmdbObjectID activeEventId = CmdbObjectID.Factory.restoreObjectID(resultSet.getString("root_id"));
					String className = resultSet.getString("root_class");
					boolean isLink = resultSet.getBoolean("root_containerIsLink");
					// The container is rebuilt from its stored string and the separate link flag,
					// the two values the insert binder wrote from getContainerId.
					EventContainerId containerId = EventContainerId.Factory.restoreId(resultSet.getString("root_container"), isLink);
					String internalId = resultSet.getString("eventbase_eventid");
					String origin = resultSet.getString("eventbase_origin");
					String category = resultSet.getString("eventbase_category");
					String type = resultSet.getString("eventbase_type");
					String containerClassName = resultSet.getString("eventbase_classname");
					String ruleTracing = resultSet.getString("activeevent_ruletracing");
					String message = resultSet.getString("eventbase_message");
					String label = resultSet.getString("activeevent_label");
					// The value comes back exactly as stored, so an event written with INFO_STATE
					// severity arrives here as 0.
					int severity = resultSet.getInt("eventbase_severity");
					boolean isAck = resultSet.getBoolean("activeevent_isack");
					String ackBy = resultSet.getString("activeevent_ackby");
					java.util.Date ackTime = null;
					// A NULL timestamp column leaves the date null; otherwise a java.util.Date is
					// built from its milliseconds. The same pattern repeats for every date column
					// below.
					if (resultSet.getTimestamp("activeevent_acktime") != null)
						ackTime = new java.util.Date(resultSet.getTimestamp("activeevent_acktime").getTime());
					String note = resultSet.getString("activeevent_note");
					java.util.Date systemTime = null;
					if (resultSet.getTimestamp("activeevent_systemtime") != null)
						systemTime = new java.util.Date(resultSet.getTimestamp("activeevent_systemtime").getTime());
					java.util.Date userTime = null;
					if (resultSet.getTimestamp("eventbase_usertime") != null)
						userTime = new java.util.Date(resultSet.getTimestamp("eventbase_usertime").getTime());
					java.util.Date lastSystemTime = null;
					if (resultSet.getTimestamp("activeevent_lastsystemtime") != null)
						lastSystemTime = new java.util.Date(resultSet.getTimestamp("activeevent_lastsystemtime").getTime());
					java.util.Date lastUserTime = null;
					if (resultSet.getTimestamp("activeevent_lastusertime") != null)
						lastUserTime = new java.util.Date(resultSet.getTimestamp("activeevent_lastusertime").getTime());
					int counter = resultSet.getInt("activeevent_counter");
					int createCounter = resultSet.getInt("activeevent_createcounter");
					int replaceCounter = resultSet.getInt("activeevent_replacecounter");
					boolean isActive = resultSet.getBoolean("activeevent_isactive");
					java.util.Date activeTime = null;
					if (resultSet.getTimestamp("activeevent_activetime") != null)
						activeTime = new java.util.Date(resultSet.getTimestamp("activeevent_activetime").getTime());
					boolean isSuppress = resultSet.getBoolean("activeevent_issuppress");
					java.util.Date suppressTime = null;
					if (resultSet.getTimestamp("activeevent_suppresstime") != null)
						suppressTime = new java.util.Date(resultSet.getTimestamp("activeevent_suppresstime").getTime());
					boolean isCorr = resultSet.getBoolean("eventbase_iscorr");
					String attributeName = resultSet.getString("eventbase_attributename");
					double attributeValue = resultSet.getDouble("eventbase_attributevalue");
					String data1 = resultSet.getString("eventbase_data1");
					String data2 = resultSet.getString("eventbase_data2");
					String data3 = resultSet.getString("eventbase_data3");
					String data4 = resultSet.getString("eventbase_data4");
					String data5 = resultSet.getString("eventbase_data5");
					String data6 = resultSet.getString("eventbase_data6");
					String data7 = resultSet.getString("eventbase_data7");
					String data8 = resultSet.getString("eventbase_data8");
					String data9 = resultSet.getString("eventbase_data9");
					String data10 = resultSet.getString("eventbase_data10");
					ActiveEvent activeEvent = new ActiveEvent(activeEventId,
							className,
							containerId,
							internalId,
							origin,
							category,
							type,
							containerClassName,
							ruleTracing,
							message,
							label,
							severity,
							isAck,
							ackBy,
							ackTime,
							note,
							systemTime,
							userTime,
							lastSystemTime,
							lastUserTime,
							counter,
							createCounter,
							replaceCounter,
							isActive,
							activeTime,
							isSuppress,
							suppressTime,
							isCorr,
							attributeName,
							attributeValue,
							data1,
							data2,
							data3,
							data4,
							data5,
							data6,
							data7,
							data8,
							data9,
							data10);
					// Rows are added in the order the database returns them; the SELECT has no
					// ORDER BY, so that order is not fixed.
					activeEventVector.add(activeEvent);
				} catch (Exception ex) {
					cat.warn("Storage.retrieveActiveEvent() failed", ex);
				} // try
			} // while
		} catch (Exception ex) {
			if (cat.isDebugEnabled()) {
				cat.debug("Storage.retrieveActiveEvent() failed", ex);
			} // if
			throw ErrorMsgUtil.getEventException("retrieveActiveEvent failed " + ex, 40005);
		} finally {
			DortanorDB.close(connection, activeEventPrepareStatement, resultSet);
			// returning here discards any exception thrown above
			return activeEventVector;
		} // try
	} // retrieveActiveEvent

	/**
	 * Returns the highest id in rawevents, or 0 when the table is empty or returns no row. A
	 * failure is rethrown after the finally block has closed the resources and logged the value,
	 * which is still 0 at that point.
	 */
	public int retrieveMaxRawEventId() throws DortanorEventException {
		Connection connection = null;
		Statement statement = null;
		ResultSet resultSet = null;
		int maxRawEventId = 0;
		try {
			connection = Portable.getConnection();
			statement = connection.createStatement();
			resultSet = statement.executeQuery(selectMaxRawEventId);
			// With MAX there is normally exactly one row; the check only guards against a result
			// with none.
			if (resultSet.next())
				maxRawEventId = resultSet.getInt("id");
		} catch (Exception ex) {
			if (cat.isDebugEnabled()) {
				cat.debug("Storage.retrieveMaxRawEventId() failed", ex);
			} // if
			throw ErrorMsgUtil.getEventException("retrieveMaxRawEventId failed " + ex, 40005);
		} finally {
			DortanorDB.close(connection, statement, resultSet);
			if (cat.isDebugEnabled()) {
				cat.debug("Storage.retrieveMaxRawEventId() return: " + maxRawEventId);
			} // if
		} // try
		return maxRawEventId;
	} // retrieveMaxRawEventId

	/**
	 * Obtains a connection and closes it again; no statement is created, so the statement passed
	 * to close is always null. The only outcome the caller can observe is the
	 * DortanorEventException raised when no connection can be obtained.
	 */
	public void clearDanglingActiveEvents() throws DortanorEventException {
		Connection connection = null;
		Statement statement = null;
		try {
			connection = Portable.getConnection();
		} catch (Exception ex) {
			if (cat.isDebugEnabled()) {
				cat.debug("Storage.clearDanglingActiveEvents() failed", ex);
			} // if
			throw ErrorMsgUtil.getEventException("clearDanglingActiveEvents failed " + ex, 40004);
		} finally {
			DortanorDB.close(connection, statement, null);
		} // try
	} // clearDanglingActiveEvents

	/**
	 * Obtains and closes a connection without running a query, so the returned CmdbIdsVector is
	 * always the empty one created above; because the return sits in finally, even a connection
	 * failure yields that empty vector instead of an exception.
	 */
	public CmdbIdsVector retrieveDirtyObjects() throws DortanorEventException {
		Connection connection = null;
		PreparedStatement dirtyObjectPrepareStatement = null;
		ResultSet resultSet = null;
		CmdbIdsVector objectIdVector = new CmdbIdsVector();
		try {
			connection = dortanor.common.utils.Portable.getConnection();
		} catch (Exception ex) {
			if (cat.isDebugEnabled()) {
				cat.debug("Storage.retrieveDirtyObjects() failed", ex);
			} // if
			throw ErrorMsgUtil.getEventException("retrieveDirtyObjects failed " + ex, 40005);
		} finally {
			DortanorDB.close(connection, dirtyObjectPrepareStatement, resultSet);
			if (cat.isDebugEnabled()) {
				cat.debug("Storage.retrieveDirtyObjects() return: " + objectIdVector);
			} // if
			// returning here discards any exception thrown above
			return objectIdVector;
		} // try
	} // retrieveDirtyObjects

	/**
	 * Same shape as retrieveDirtyObjects with a plain Vector: a connection is opened and closed,
	 * nothing fills the vector, and the return in finally hands back the empty vector even when
	 * obtaining the connection fails.
	 */
	public Vector retrieveDirtyObjectVector() throws DortanorEventException {
		Connection connection = null;
		PreparedStatement dirtyObjectPrepareStatement = null;
		ResultSet resultSet = null;
		Vector resVector = new Vector();
		try {
			connection = dortanor.common.utils.Portable.getConnection();
		} catch (Exception ex) {
			if (cat.isDebugEnabled()) {
				cat.debug("Storage.retrieveDirtyObjectVector() failed", ex);
			} // if
			throw ErrorMsgUtil.getEventException("retrieveDirtyObjectVector failed " + ex, 40005);
		} finally {
			DortanorDB.close(connection, dirtyObjectPrepareStatement, resultSet);
			if (cat.isDebugEnabled()) {
				cat.debug("Storage.retrieveDirtyObjectVector() return: " + resVector);
			} // if
			// returning here discards any exception thrown above
			return resVector;
		} // try
	} // retrieveDirtyObjectVector

} // ActiveEventLocalStorage
