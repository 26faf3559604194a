package dortanor.server.world.manager.events.storage.impl.local;

import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectLayout;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.vectors.BaseVector;
import dortanor.common.utils.parser.OperatorParser;
import dortanor.server.utils.db.ConnectionManager;
import dortanor.server.utils.db.PreparedStatementManager;

import java.sql.SQLException;
import java.util.Iterator;

import org.apache.log4j.Category;

/**
 * Static helpers that build the SQL text for the rawevents table and bind its parameters. The
 * binding order in bindAttributes must match the order in which the builders emit parameter
 * markers.
 */
class SQLBuilderUtil {
	static Class sqlBuilderUtilClass;
	static Category cat = Category
			.getInstance((sqlBuilderUtilClass == null) ? (sqlBuilderUtilClass = loadClass("dortanor.server.world.manager.events.storage.impl.local.SQLBuilderUtil"))
					: sqlBuilderUtilClass);

	/**
	 * Builds the SQL Query for deleting the objects matching the attributes
	 * values of the given condition. The query returning attributes will be
	 * ignored
	 * 
	 * @param condition
	 *            <code>ObjectStateHolder</code> contains the conditional
	 *            attribute values
	 */
	public static String buildDeleteQueryByCondition(ObjectStateHolder condition) {
		return new StringBuffer().append("DELETE FROM rawevents").append(
				buildConditionStatement(condition)).toString();
	}

	/**
	 * Builds the SQL Query for retrieving the ids of the objects matching the
	 * attributes values of the given condition.
	 * 
	 * @param condition
	 *            <code>ObjectStateHolder</code> contains the conditional
	 *            attribute values
	 * @return string representing the SQL query
	 */
	public static String buildSelectQueryByCondition(ObjectStateHolder condition) {
		return buildSelectQueryByCondition(condition, null);
	}

	/**
	 * Builds the SQL Query for retrieving the ids and the given attributes of
	 * the objects matching the attributes values of the given condition.
	 * <p>
	 * If the given layout is missing or empty, only the ids are selected.
	 * </p>
	 * 
	 * @param condition
	 *            <code>ObjectStateHolder</code> contains the conditional
	 *            attribute values
	 * @param returnedAttributesLayout
	 *            <code>ObjectLayout</code> contains the attributes layout
	 * @return string representing the SQL query
	 */
	public static String buildSelectQueryByCondition(ObjectStateHolder condition,
			ObjectLayout returnedAttributesLayout) {
		StringBuffer query = new StringBuffer("SELECT id");

		if (returnedAttributesLayout != null && !returnedAttributesLayout.isEmpty()) {
			Iterator iter = returnedAttributesLayout.getAll().iterator();
			while (iter.hasNext()) {
				// Every entry of the layout must be an ObjectLayout. Its name is written as a
				// column name without quoting.
				query.append(',').append(((ObjectLayout) (iter.next())).getName());
			}
		}

		query.append(" FROM rawevents");
		query.append(buildConditionStatement(condition));

		if (cat.isDebugEnabled()) {
			cat.debug(new StringBuffer("query: ").append(query.toString()).toString());
		}

		return query.toString();
	}

	/**
	 * Builds the SQL Query for retrieving the ids and the given attributes of
	 * an object with ID equal to ?.
	 * 
	 * @param returnedAttributesLayout
	 *            <code>ObjectLayout</code> contains the attributes layout
	 * @return string representing the SQL query
	 */
	public static String buildSelectQueryById(ObjectLayout returnedAttributesLayout) {
		StringBuffer query = new StringBuffer("SELECT id");

		if (returnedAttributesLayout != null && !returnedAttributesLayout.isEmpty()) {
			Iterator iter = returnedAttributesLayout.getAll().iterator();
			while (iter.hasNext()) {
				query.append(',').append(((ObjectLayout) (iter.next())).getName());
			}
		}

		query.append(" FROM rawevents");
		// The caller binds the id to this single marker at parameter index 1.
		query.append(" WHERE id =").append("?");

		return query.toString();
	}

	/**
	 * Builds part of conditional SQL Query which contains the WHERE statement
	 * and the conditions of the attributes.
	 * 
	 * @param condition
	 *            <code>ObjectStateHolder</code> contains the conditional
	 *            attribute values
	 * @return string representing part of the SQL query
	 */
	private static String buildConditionStatement(ObjectStateHolder condition) {
		StringBuffer query = new StringBuffer();
		if (condition.getCmdbId() != null) {
			query.append(new StringBuffer().append("id").append(" = ").append("?")
					.toString());
		} else {
			AttributeStateHolder attr = null;
			Iterator iter = condition.getAttributeAll().iterator();
			while (iter.hasNext()) {
				attr = (AttributeStateHolder) iter.next();
				addValueToCondition(query, attr);
			}
		}

		// When there are no conditions, an empty string is returned and no WHERE is added. A
		// DELETE built from that string then applies to every row of rawevents.
		String whereStatement = "";
		// attach 'WHERE' to the query
		if (query.length() > 0) {
			whereStatement = new StringBuffer().append(" WHERE ").append(query.toString()).toString();
		}

		return whereStatement;
	}

	/**
	 * Appends the condition for the given attribute value to the query, using
	 * a parameter marker for the value.
	 * 
	 * @param query
	 *            <code>String Buffer</code> contains the previous attributes
	 *            values representation
	 * @param attr
	 *            <code>AttributeStateHolder</code> the attribute to represent
	 */
	private static void addValueToCondition(StringBuffer query, AttributeStateHolder attr) {
		if (attr != null && attr.getValue() != null) {
			if (!attr.isList()) {
				// Conditions are joined with AND, so the first condition written has no leading
				// AND.
				if (query.length() > 0) {
					query.append(" AND ");
				}

				// The operator is turned into SQL by OperatorParser. The value itself is always a
				// "?" marker and is never written into the SQL text.
				query.append(new StringBuffer().append(attr.getName())
						.append(OperatorParser.toSQL(attr.getOperator())).append("?").toString());
			} else {
				// A list with no elements adds no condition at all.
				int count = ((BaseVector) (attr.getValue())).size();
				if (count > 0) {
					if (query.length() > 0) {
						query.append(" AND ");
					}

					query.append(attr.getName());
					// negating operators
					if (attr.getOperator() == 10
							|| attr.getOperator() == 2) {
						query.append(" NOT");
					}

					// The subquery text comes from ConnectionManager, chosen by the attribute's
					// type. Its value is the temp-table index that bindAttribute binds for list
					// attributes.
					query.append(new StringBuffer().append(" IN ").append(ConnectionManager
							.getTempTableQuery(attr.getTypeInt())).toString());
				}
			}
		}
	}

	/**
	 * Binds attributes of the given <code>ObjectStateHolder</code> into the
	 * given <code>PreparedStatementManager</code>.
	 * 
	 * @param statement
	 *            <code>PreparedStatementManager</code> to bind the attributes
	 *            in
	 * @param condition
	 *            <code>ObjectStateHolder</code> contains the attributes to bind
	 */
	public static void bindAttributes(ConnectionManager connection, PreparedStatementManager statement,
			ObjectStateHolder condition) throws DortanorException {
		// bind the attributes:
		int paramIndex = 1; // paramIndex should start from 1
		// a condition with an id is built as "id = ?" alone
		if (condition.getCmdbId() != null) {
			try {
				statement.setString(paramIndex, condition.getCmdbId().toString());
			} catch (SQLException ex) {
				throw new DortanorException(ex);
			}
			return;
		}
		AttributeStateHolder attr = null;
		Iterator iter = condition.getAttributeAll().iterator();
		while (iter.hasNext()) {
			attr = (AttributeStateHolder) iter.next();
			// paramIndex is carried from one attribute to the next, so attributes must be visited
			// in the same order as in buildConditionStatement. Each marker then gets the value
			// meant for it.
			paramIndex = bindAttribute(connection, statement, attr, paramIndex);
		}
	}

	/**
	 * Binds the attribute's value into <code>PreparedStatementManager</code>.
	 * 
	 * <p>
	 * A single value is bound directly with its type; a list value is first
	 * inserted into a temporary table and the returned index is bound instead.
	 * </p>
	 * 
	 * @param statement
	 *            <code>PreparedStatementManager</code> to bind the attributes
	 *            int it
	 * @param attr
	 *            <code>AttributeStateHolder</code> contains the attribute to
	 *            bind
	 * @param paramIndex
	 *            <code>int</code> the index of the parameter to bind
	 * @return the next <code>int</code> to bind.
	 */
	private static int bindAttribute(ConnectionManager connection, PreparedStatementManager statement,
			AttributeStateHolder attr, int paramIndex) throws DortanorException {
		try {
			if (attr != null && attr.getValue() != null) {
				if (!attr.isList()) {
					// The value is bound together with its type code from getTypeInt().
					statement.setObject(paramIndex++, attr.getValue(), attr.getTypeInt());
				} else {
					// The whole list is stored in a temporary table, and only the returned int
					// index is bound. A list attribute therefore takes one parameter slot,
					// whatever its size.
					int index = connection.insertIntoTempTable(((BaseVector) attr.getValue()).values());
					statement.setInt(paramIndex++, index);
				}
			}

			return paramIndex;

		} catch (Exception ex) {
			cat.error(new StringBuffer().append("Failed to bind ").append(attr.toXmlString()).toString(), ex);
			// An DortanorException is rethrown as it is, and any other failure is wrapped in one,
			// so callers only deal with DortanorException.
			if (ex instanceof DortanorException) {
				throw (DortanorException) ex;
			} else {
				throw new DortanorException(ex);
			}
		}
	}

	/**
	 * Loads the given class.
	 * 
	 * @param className
	 *            <code>String</code> is the name of the class to load
	 * @return <code>Class</code> the loaded class
	 */
	static Class loadClass(String className) {
		// A missing class is reported as NoClassDefFoundError. This makes the failure surface
		// while the static logger is being set up.
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}
}
