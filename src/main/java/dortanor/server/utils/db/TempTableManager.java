/*
 * Routes a collection of values to one of four temp-table helpers, all built on the same
 * connection, choosing by the runtime type of the first element. Both getQuery(Collection) and
 * insert use that choice and return null or 0 when the collection is null, empty or of a type
 * without a helper. The static getQuery(int) builds a helper with no connection only to read its
 * query text. setCategory and close fan out to all four helpers.
 */
package dortanor.server.utils.db;

import dortanor.common.system.exceptions.DortanorDataException;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.server.utils.db.temptypes.AbstractTempType;
import dortanor.server.utils.db.temptypes.TempDate;
import dortanor.server.utils.db.temptypes.TempInteger;
import dortanor.server.utils.db.temptypes.TempObject;
import dortanor.server.utils.db.temptypes.TempString;

import java.sql.Connection;
import java.util.Collection;
import java.util.Date;

import org.apache.log4j.Category;

/**
 * <p>
 * <code>TempTableManager</code> handles management of temp tables.
 * </p>
 */
public class TempTableManager {

	private static Category catDefault = Category.getInstance(TempTableManager.class.getName());
	Category cat = catDefault;
	
	private TempInteger tempInteger;
	
	private TempString tempString;
	
	private TempObject tempObject;
	
	private TempDate tempDate;

	// ---------------------------------------------------------------------
	// constructor:
	// ---------------------------------------------------------------------

	public TempTableManager(Connection connection) {
		tempInteger = new TempInteger(connection);
		tempString = new TempString(connection);
		tempObject = new TempObject(connection);
		tempDate = new TempDate(connection);
	}

	// ---------------------------------------------------------------------
	// methods:
	// ---------------------------------------------------------------------

	public void setCategory(Category cat) {
		this.cat = cat == null ? catDefault : cat;
		tempInteger.setCategory(cat);
		tempString.setCategory(cat);
		tempObject.setCategory(cat);
		tempDate.setCategory(cat);
	}
	
	public String getQuery(Collection values) throws DortanorDataException {
		String query = null;
		if (values != null && !values.isEmpty()) {
			AbstractTempType tempType = getTempType(values);
			if (tempType != null) {
				query = tempType.getQuery(values);
			}
		}
		return query;
	}
	
	public static String getQuery(int type) {
		String query = null;
		switch(type) {
			// Code 1 uses the integer helper, 4 and 5 both use the string helper, and every other
			// code falls to the object helper.
			case 1:
				query = new TempInteger(null).getQuery();	
				break;				
			case 4:
				query = new TempString(null).getQuery();
				break;
			case 5:
				query = new TempString(null).getQuery();
				break;
			default:
				query = new TempObject(null).getQuery();
		}
		return query;
	}
	
	/** gets the query of the integer temp table */
	public static String getQuery() {
		return getQuery(1);
	}
	
	/**
	 * Returns the helper's insert result, or 0 when the collection is null, empty or of an
	 * unsupported element type, in which case no helper is called.
	 */
	public int insert(Collection values) throws DortanorDataException {
		int index = 0;
		if (values != null && !values.isEmpty()) {
			AbstractTempType tempType = getTempType(values);
			if (tempType != null) {
				index = tempType.insert(values);
			}
		}
		return index;
	}
	
	private AbstractTempType getTempType(Collection values) {
		AbstractTempType tempType = null;
		// Only the first element is inspected, so a mixed collection such as [3, "a"] goes
		// entirely to the integer helper. An element that is not an Integer, String, Date or
		// ObjectStateHolder yields null, and callers then skip the insert or query.
		Object val = values.iterator().next();
		if (val instanceof Integer) {
			tempType = tempInteger;
		} else if (val instanceof String) {
			tempType = tempString;
		} else if (val instanceof Date) {
			tempType = tempDate;
		} else if (val instanceof ObjectStateHolder) {
			tempType = tempObject;
		}
		return tempType;
	}
	
	public void close() {
		tempInteger.close();
		tempString.close();
		tempObject.close();
		tempDate.close();
	}
	
}
