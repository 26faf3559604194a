/*
 * Wraps a JDBC PreparedStatement with setters that handle null. Each boxed or object null is bound
 * through setNull with a fixed SQL type, and non-null values go to the typed driver call. Every
 * execute call first logs the query text at debug level. A counter of batched rows sends the batch
 * automatically on every 500th addBatch. When built with a parent map, close also removes the
 * statement's entry, keyed by the query string.
 */
package dortanor.server.utils.db;

import dortanor.common.system.exceptions.DortanorDataException;
import dortanor.common.system.types.ObjectStateHolder;

import java.sql.Blob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;
import java.util.Map;

import org.apache.log4j.Category;

/**
 * Provides index management for prepared statement. Optionally logs the query
 * when executed
 */
public class PreparedStatementManager implements DbFinals {

	private static Category catDefault = Category.getInstance(PreparedStatementManager.class.getName());
	/**
	 * Logger for the debug query lines and the close warning; setCategory replaces it, and a null
	 * argument restores the shared class logger.
	 */
	Category cat = catDefault;

	// -------------------------------------------------------------------
	// variables:
	// -------------------------------------------------------------------

	private int batchCount = 0;
		
	/**
	 * Every setter and execute call delegates to this statement, and close releases it.
	 */
	private PreparedStatement statement = null;
	
	/**
	 * Used only for debug logging and as the key removed from parentTable on close; when null,
	 * nothing is logged.
	 */
	private String query = null;
	
	/**
	 * Map holding this manager's statement under its query; the public constructor leaves it null,
	 * so close then skips removal.
	 */
	private Map parentTable = null;
	
	// -------------------------------------------------------------------
	// methods:
	// -------------------------------------------------------------------

	protected PreparedStatementManager(PreparedStatement statement, String query, Map parentTable) {
		this.statement = statement;
		this.query = query;
		this.parentTable = parentTable;
	}
	
	public PreparedStatementManager(PreparedStatement statement, String query) {
		this(statement, query, null);
	}

	// -------------------------------------------------------------------
	// methods:
	// -------------------------------------------------------------------

	public void setCategory(Category cat) {
		// Falling back to the default on null means the logging calls in the execute methods
		// always have a logger to call.
		this.cat = cat == null ? catDefault : cat;
	}
	
	public void setNull(int parameterIndex, int sqlType) throws SQLException {
		statement.setNull(parameterIndex, sqlType);
	}

	public void setInt(int parameterIndex, int value) throws SQLException {
		statement.setInt(parameterIndex, value);
	}

	/**
	 * The boxed overloads share one pattern: a null value becomes SQL NULL with a fixed type code,
	 * otherwise the primitive overload binds the unboxed value.
	 */
	public void setInt(int parameterIndex, Integer value) throws SQLException {
		if (value == null) {
			setNull(parameterIndex, Types.INTEGER);
		} else {
			setInt(parameterIndex, value.intValue());
		}
	}

	public void setLong(int parameterIndex, long value) throws SQLException {
		statement.setLong(parameterIndex, value);
	}

	public void setLong(int parameterIndex, Long value) throws SQLException {
		if (value == null) {
			setNull(parameterIndex, Types.INTEGER);
		} else {
			setLong(parameterIndex, value.longValue());
		}
	}

	public void setDouble(int parameterIndex, double value) throws SQLException {
		statement.setDouble(parameterIndex, value);
	}

	public void setDouble(int parameterIndex, Double value) throws SQLException {
		if (value == null) {
			setNull(parameterIndex, Types.DOUBLE);
		} else {
			setDouble(parameterIndex, value.doubleValue());
		}
	}

	public void setString(int parameterIndex, String value)
			throws SQLException {
		if (value == null) {
			setNull(parameterIndex, Types.VARCHAR);
		} else {
			statement.setString(parameterIndex, value);
		}
	}

	public void setDate(int parameterIndex, Date value) throws SQLException {
		if (value == null) {
			setNull(parameterIndex, Types.TIMESTAMP);
		} else {
			// The date is bound as a Timestamp built from its millisecond value, so the time of
			// day is kept, not only the calendar day.
			statement.setTimestamp(parameterIndex, new java.sql.Timestamp(value
					.getTime()));
		}
	}

	public void setBoolean(int parameterIndex, boolean value)
			throws SQLException {
		statement.setBoolean(parameterIndex, value);
	}

	public void setBoolean(int parameterIndex, Boolean value)
			throws SQLException {
		if (value == null) {
			setNull(parameterIndex, Types.INTEGER);
		} else {
			setBoolean(parameterIndex, value.booleanValue());
		}
	}

	public void setBytes(int parameterIndex, byte[] value) throws SQLException {
		if (value == null) {
			setNull(parameterIndex, Types.BINARY);
		} else {
			statement.setBytes(parameterIndex, value);
		}
	}
	
	public void setObject(int parameterIndex, Object value) throws  SQLException {
		statement.setObject(parameterIndex, value);
	}

	/**
	 * With a null value the type code only chooses which typed setter binds NULL, e.g. 1, 7, 99 or
	 * any unlisted code reach setInt and so Types.INTEGER, 3 reaches Types.DOUBLE, and 8 and 9
	 * reach setBytes and Types.BINARY.
	 */
	public void setObject(int parameterIndex, Object value, int type)
			throws DortanorDataException, SQLException {
		if (value == null) {
			switch (type) {
			case 1:
				setInt(parameterIndex, (Integer) value);
				break;
			case 2:
				setLong(parameterIndex, (Long) value);
				break;
			case 3:
				setDouble(parameterIndex, (Double) value);
				break;
			case 4:
				setString(parameterIndex, (String) value);
				break;
			case 5:
				setDate(parameterIndex, (Date) value);
				break;
			case 6:
				setBoolean(parameterIndex, (Boolean) value);
				break;
			case 7:
				setInt(parameterIndex, (Integer) value);
				break;
			case 8:
			case 9:
				setBytes(parameterIndex, (byte[]) value);
				break;
			case 99:
				setInt(parameterIndex, (Integer) value);
				break;
			default:
				setInt(parameterIndex, (Integer) value);
				break;
			} // end of switch
		} else {
			// A non-null value is dispatched on its runtime class and the type argument is
			// ignored; a java.sql.Timestamp, being a Date, also goes through setDate.
			if (value instanceof String) {
				setString(parameterIndex, (String) value);
			} else if (value instanceof Integer) {
				setInt(parameterIndex, (Integer) value);
			} else if (value instanceof Long) {
				setLong(parameterIndex, (Long) value);
			} else if (value instanceof Double) {
				setDouble(parameterIndex, (Double) value);
			} else if (value instanceof Date) {
				setDate(parameterIndex, (Date) value);
			} else if (value instanceof Boolean) {
				setBoolean(parameterIndex, (Boolean) value);
			} else if (value instanceof byte[]) {
				setBytes(parameterIndex, (byte[]) value);
			} else if (value instanceof ObjectStateHolder) {
				setObjectStateHolder(parameterIndex,(ObjectStateHolder) value);
			}
		}
	}

	public void setObjectStateHolder(int parameterIndex, ObjectStateHolder value)
			throws SQLException {
		if (value == null) {
			setNull(parameterIndex, Types.INTEGER);
		}
	}
	
	public void setBlob(int parameterIndex, Blob value)
	throws SQLException {
		statement.setBlob(parameterIndex, value);
	}

	public ResultSet executeQuery() throws SQLException {
		// The string concatenation is only built when a query is known and debug logging is on.
		if (query != null && cat.isDebugEnabled()) {
			cat.debug("Execute query: " + query);
		}
		ResultSet resultSet = statement.executeQuery();
		resultSet.setFetchSize(0);    //server decides how many rows to take
		return resultSet;
	}

	public int executeUpdate() throws SQLException {
		if (query != null && cat.isDebugEnabled()) {
			cat.debug("Execute query: " + query);
		}
		return statement.executeUpdate();
	}

	/**
	 * Returns null rather than an empty array when nothing is pending, so callers must check. The
	 * counter is zeroed before the driver call, so it stays zero even if that call throws.
	 */
	public int[] executeBatch() throws SQLException {
		int [] result = null;
		if (batchCount > 0) {
			if (query != null && cat.isDebugEnabled() && cat.isDebugEnabled()) {							
				cat.debug("Execute query: (batch = " + batchCount + ") " + query);					
			}
			batchCount = 0;
			result = statement.executeBatch();			
		}		
		return result;
	}

	public void addBatch() throws SQLException {
		// Every 500th row sends the pending batch, and its update counts are discarded. For
		// example, after 1200 addBatch calls, two batches of 500 have already run, and a final
		// executeBatch returns counts for only the last 200.
		++batchCount;
		statement.addBatch();
		if (batchCount%500==0){			
			executeBatch();
		}
	}
	public void clearBatch() throws SQLException {
		// Resetting the counter keeps the 500-row automatic send aligned with what the driver
		// actually holds.
		batchCount = 0;
		statement.clearBatch();
	}
	
	void clearParameters() throws SQLException {
		statement.clearParameters();
	}
	
	/**
	 * Removes the entry stored under the query string before closing, so the parent map no longer
	 * holds this closed statement; an SQLException from closing is logged as a warning and not
	 * rethrown.
	 */
	protected void close(boolean removeFromTable){
		try {
			if (removeFromTable && parentTable != null) {
				parentTable.remove(query);
			}
			statement.close();	
		} catch (SQLException sqlEx) {
			cat.warn("Failed to close statement", sqlEx);
		}		
	}
	
	/**
	 * The public close always removes the map entry; close(false) lets subclasses and package code
	 * close the statement while leaving the map to be managed by the caller.
	 */
	public void close() {
		close(true);
	}

}
