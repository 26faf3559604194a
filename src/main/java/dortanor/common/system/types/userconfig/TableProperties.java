/*
 * Stores a user's table layout: the sorted column and its direction, an optional filter reference,
 * and each column's visibility, width and position, kept in a Hashtable keyed by column name.
 * Every column accessor goes through getColumnProperties, which creates a default entry for an
 * unknown name, so even reading a width or hidden state adds the column. The layout converts to
 * and from an ObjectStateHolder with usertable_ attributes, or can be built from XML that is first
 * parsed into such a holder. Equality and hashing use only the table name.
 */
package dortanor.common.system.types.userconfig;

import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.apache.log4j.Category;

public class TableProperties implements Serializable {

	static Class tablePropertiesClass;

	/**
	 * Logger named after this class, resolved once through classForName.
	 */
	static Category cat = Category.getInstance((tablePropertiesClass == null ? (tablePropertiesClass = classForName("dortanor.common.system.types.userconfig.TableProperties")) : tablePropertiesClass).getName());

	private String sortedColumn = "";

	private boolean isAscending = true;

	/**
	 * Null means no filter. When read from a holder, only the filter's name and type are filled
	 * in, not its conditions.
	 */
	private FilterProperties filter = null;

	/**
	 * Width given to any column that getColumnProperties creates on demand.
	 */
	public static final int DEFAULT_COLUMN_WIDTH = 75;

	/**
	 * Maps a column name String to its ColumnProperties. Entries are added on first access and are
	 * never removed by this class.
	 */
	private Hashtable columns = new Hashtable();

	private String name;

	public TableProperties() {
	}

	public TableProperties(String xmlString) throws DortanorIllegalParameterException {
		// Parses the XML into a holder and delegates to the holder constructor, so both paths read
		// attributes the same way.
		this(ObjectStateHolder.parseXml(xmlString));
	}

	public TableProperties(ObjectStateHolder tableOSH) throws DortanorIllegalParameterException {
		AttributeStateHolder attrName = tableOSH.getAttribute("usertable_name");
		AttributeStateHolder attrFilterName = tableOSH .getAttribute("usertable_filtername");
		AttributeStateHolder attrFilterType = tableOSH .getAttribute("usertable_filtertype");
		AttributeStateHolder attrSortedColumn = tableOSH .getAttribute("usertable_sortedcolumn");
		AttributeStateHolder attrIsSortedAscColumn = tableOSH .getAttribute("usertable_issortedcolumnascending");
		AttributeStateHolder attrColumnList = tableOSH .getAttribute("usertable_columnlist");

		// usertable_name is required. The other attributes are optional and leave the defaults:
		// empty sort column, ascending, no filter, no columns.
		name = attrName.getStringValue();

		if ((attrSortedColumn != null) && (attrSortedColumn.getValue() != null)) {
			sortedColumn = attrSortedColumn.getStringValue();
		}

		if ((attrIsSortedAscColumn != null) && (attrIsSortedAscColumn.getValue() != null)) {
			isAscending = attrIsSortedAscColumn.getBooleanValue();
		}

		// A filter is rebuilt only when both its name and its type have values.
		if ((attrFilterName != null) && (attrFilterName.getValue() != null) && (attrFilterType != null)
				&& (attrFilterType.getValue() != null)) {
			filter = new FilterProperties();
			filter.setName(attrFilterName.getStringValue());
			filter.setType(attrFilterType.getIntegerValue());
		}

		if ((attrColumnList != null) && (attrColumnList.getValue() != null)) {
			ObjectStateHolderVector columnSHV = (ObjectStateHolderVector) attrColumnList.getValue();
			int count = columnSHV.size();
			for (int i = 0; i < count; i++) {
				ColumnProperties nextColumn = new ColumnProperties(columnSHV.get(i));
				// Keyed by the name stored inside each column holder; if two holders share a name,
				// only the last one is kept.
				columns.put(nextColumn.name, nextColumn);
			}
		}
	}

	/**
	 * @return Returns the name.
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name
	 *            The name to set.
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return Returns the sortedColumn.
	 */
	public String getSortedColumn() {
		return sortedColumn;
	}

	/**
	 * @return Returns the isAscending.
	 */
	public boolean isAscending() {
		return isAscending;
	}

	public void setSortedColumn(String sortedColumnIdentifier) {
		this.sortedColumn = sortedColumnIdentifier;
	}

	public void setAscending(boolean ascending) {
		this.isAscending = ascending;
	}

	public void setFilter(FilterProperties filter) {
		this.filter = filter;
	}

	public FilterProperties getFilter() {
		return filter;
	}

	public void addToHiddenColumns(String columnName) {
		// Hiding an unknown column first creates it with default width and order -1, then marks it
		// hidden.
		getColumnProperties(columnName).isVisible = false;
	}

	public void removeFromHiddenColumn(String columnName) {
		getColumnProperties(columnName).isVisible = true;
	}

	public void removeAllHiddenColumns() {
		Iterator keyIterator = columns.keySet().iterator();
		while (keyIterator.hasNext()) {
			// Keys are turned into Strings before lookup. Every key is already a column name, so
			// each lookup finds an existing entry and nothing is added while iterating.
			getColumnProperties(new StringBuffer().append("").append(keyIterator.next()).toString()).isVisible = true;
		}
	}

	/**
	 * @return Returns the hiddenColumns.
	 */
	public String[] getHiddenColumns() {
		// Collects the names of columns whose visibility flag is false, in the Hashtable's
		// iteration order, which is not defined.
		ArrayList hiddenColumns = new ArrayList();
		Iterator keyIterator = columns.keySet().iterator();
		while (keyIterator.hasNext()) {
			ColumnProperties nextColumn = getColumnProperties(new StringBuffer().append("").append(
					keyIterator.next()).toString());
			if (!nextColumn.isVisible) {
				hiddenColumns.add(nextColumn.name);
			}
		}

		return (String[]) hiddenColumns.toArray(new String[hiddenColumns.size()]);
	}

	/**
	 * @return Returns the orderlyColumns.
	 */
	public String[] getOrderlyColumns() {

		// Uses each column's order as an index into a Vector that grows on demand, so positions
		// need not be contiguous; columns with order -1 are left out.
		Vector orderedColumns = new Vector();

		Iterator it = columns.values().iterator();

		while (it.hasNext()) {
			ColumnProperties columnProperties = (ColumnProperties) it.next();
			if (columnProperties.order != -1) {
				if (orderedColumns.size() < columnProperties.order + 1) {
					orderedColumns.setSize(columnProperties.order + 1);
				}
				// If two columns share an order, the one the Hashtable yields later replaces the
				// earlier one in that slot.
				orderedColumns.setElementAt(columnProperties.name, columnProperties.order);
			}
		}
		ArrayList orderlyColumns = new ArrayList();
		Iterator it1 = orderedColumns.iterator();
		while (it1.hasNext()) {
			String colName = (String) it1.next();
			// Gaps become null slots and are dropped. For example, orders 0 and 2 give a Vector of
			// size 3 whose middle null is skipped, so two names are returned.
			if (colName != null) {
				orderlyColumns.add(colName);
			}
		}
		return (String[]) orderlyColumns.toArray(new String[orderlyColumns.size()]);

	}

	/**
	 * @param columnNames
	 *            The orderlyColumns to set.
	 */
	public void setOrderlyColumns(String[] columnNames) {
		// Resets every existing position to -1 first, so columns missing from the new array drop
		// out of getOrderlyColumns.
		Iterator keyIterator = columns.keySet().iterator();
		while (keyIterator.hasNext()) {
			ColumnProperties nextColumn = getColumnProperties(new StringBuffer().append("").append(
					keyIterator.next()).toString());
			nextColumn.order = -1;
		}

		// Each listed name gets its array index as its order, and unknown names are created. A
		// repeated name keeps the later index.
		for (int i = 0; i < columnNames.length; i++) {
			ColumnProperties nextColumn = getColumnProperties(columnNames[i]);
			nextColumn.order = i;
		}
	}

	public void setColumnWidth(String columnName, int width) {
		ColumnProperties column = getColumnProperties(columnName);
		column.width = width;
	}

	public int getColumnWidth(String columnName) {
		// Unknown names are created with DEFAULT_COLUMN_WIDTH, so this returns 75 for them and
		// adds the entry.
		return getColumnProperties(columnName).width;
	}

	public boolean isColumnHidden(String columnName) {
		return !getColumnProperties(columnName).isVisible;
	}

	/**
	 * Never returns null: a missing name gets a new visible column with default width and order
	 * -1, which is stored before being returned. A null name throws NullPointerException from the
	 * Hashtable.
	 */
	private ColumnProperties getColumnProperties(String columnName) {
		ColumnProperties column = (ColumnProperties) columns.get(columnName);
		if (column == null) {
			column = new ColumnProperties(columnName, -1);
			columns.put(columnName, column);
		}
		return column;
	}

	public String toString() {
		StringBuffer strBuffer = new StringBuffer();
		strBuffer.append(new StringBuffer().append("sortedColumn [").append(sortedColumn).append("]").toString());
		strBuffer.append(new StringBuffer().append("isAscending [").append(isAscending).append("]").toString());
		strBuffer.append(new StringBuffer().append("filter [").append(filter).append("]").toString());
		strBuffer.append(new StringBuffer().append("columns [").append(columns).append("]").toString());
		return strBuffer.toString();
	}

	public ObjectStateHolder toObjectStateHolder() {
		ObjectStateHolder tableOSH = new ObjectStateHolder("usertable", 6);
		try {
			tableOSH.setAttribute(new AttributeStateHolder("usertable_name", name));
			tableOSH.setAttribute(new AttributeStateHolder("usertable_sortedcolumn", sortedColumn,
					0));
			tableOSH.setAttribute(new AttributeStateHolder("usertable_issortedcolumnascending", Boolean.valueOf(isAscending),
					0));
			if (filter != null) {
				tableOSH.setAttribute(new AttributeStateHolder("usertable_filtername", filter.getName(),
						0));
				tableOSH.setAttribute(new AttributeStateHolder("usertable_filtertype", new Integer(filter.getType()),
						0));
			} else {
				// Without a filter, both filter attributes are still written, with null values,
				// which the holder constructor skips when getValue returns null.
				tableOSH.setAttribute(new AttributeStateHolder("usertable_filtername", null, 0));
				tableOSH.setAttribute(new AttributeStateHolder("usertable_filtertype", null, 0));
			}

			ObjectStateHolderVector columnSHV = new ObjectStateHolderVector();

			// Every column is written, including those created only by reads, hidden ones and
			// those with order -1.
			Iterator keyIterator = columns.keySet().iterator();
			while (keyIterator.hasNext()) {
				ColumnProperties nextColumn = (ColumnProperties) (columns.get(keyIterator.next()));
				columnSHV.add(nextColumn.toObjectStateHolder());
			}
			tableOSH.setAttribute(new AttributeStateHolder("usertable_columnlist", columnSHV,
					14));

		} catch (Exception exc) {
			// On failure the error is logged and the holder built so far is returned.
			cat.error("parsing table", exc);
		}

		return tableOSH;
	}

	public int hashCode() {
		// Uses only the table name to match equals; name has no initial value, so an unnamed table
		// throws NullPointerException here.
		return name.hashCode();
	}

	public boolean equals(Object o) {
		if (o != null && o instanceof TableProperties) {
			return ((TableProperties) o).getName().equals(name);
		}
		return false;
	}

	/*
	 * Inner column presentation class
	 */
	class ColumnProperties {
		String name;

		boolean isVisible;

		int width;

		/**
		 * Position in the displayed order, or -1 when the column has no place.
		 */
		int order;

		public ColumnProperties(String name, int order) {
			this(name, order, DEFAULT_COLUMN_WIDTH, true);
		}

		public ColumnProperties(String name, int order, int width, boolean isVisible) {
			this.name = name;
			this.order = order;
			this.width = width;
			this.isVisible = isVisible;
		}

		/**
		 * All four column attributes are required; if any is missing, NullPointerException is
		 * thrown.
		 */
		public ColumnProperties(ObjectStateHolder objectSH) throws DortanorIllegalParameterException {
			AttributeStateHolder attrName = objectSH.getAttribute("column_name");
			AttributeStateHolder attrOrder = objectSH.getAttribute("column_order");
			AttributeStateHolder attrWidth = objectSH.getAttribute("column_width");
			AttributeStateHolder attrVisibility = objectSH.getAttribute("column_visibility");

			name = attrName.getStringValue();
			order = attrOrder.getIntegerValue();
			width = attrWidth.getIntegerValue();
			isVisible = attrVisibility.getBooleanValue();
		}

		public int hashCode() {
			return name.hashCode();
		}

		public ObjectStateHolder toObjectStateHolder() {
			ObjectStateHolder objSH = new ObjectStateHolder("column", 6);
			try {
				objSH.setAttribute(new AttributeStateHolder("column_name", name));
				objSH.setAttribute(new AttributeStateHolder("column_order", new Integer(order), 0));
				objSH.setAttribute(new AttributeStateHolder("column_width", new Integer(width), 0));
				objSH.setAttribute(new AttributeStateHolder("column_visibility", Boolean.valueOf(isVisible), 0));
			} catch (Exception exc) {
			}
			return objSH;
		}
	}
    static Class classForName(String className) {
        try {
            // Resolves the class for the logger name and turns ClassNotFoundException into the
            // unchecked NoClassDefFoundError.
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
