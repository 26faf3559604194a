package dortanor.common.system.types.reporting;

import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.common.system.types.vectors.StringVector;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;

import org.jdom.Element;

/**
Holds all the columns to be displayed for a particular node in the topology
which is represented by the given Id. Holds all layout related information
such as label, order, etc.
*/

public class ReportNode implements Comparable, Cloneable, Serializable{

    private int pqlNodeId = 0;
    private int nodeOrder = 0;
    Map columns = new HashMap();

    private String layoutLabel = null;
    private int layoutMaxRowNum = 0;
    private boolean layoutStartNewPage = false;

    public ReportNode(int nodeId) {
        setPqlNodeId(nodeId);
    }

    /**
    * Constructor which construct a ReportNode from an instance of ObjectStateHolder
    *@param  nodeSH
    */
    public ReportNode(ObjectStateHolder nodeSH) {
        // Each attribute is optional: a missing attribute, or one whose value cannot be read as
        // the expected type, leaves the field at its default (0, null or false).
        AttributeStateHolder attrSH = null;

        // reportnode_pqlnodeid
        attrSH = nodeSH.getAttribute("reportnode_pqlnodeid");
        if (attrSH != null) {
            try {
                setPqlNodeId(attrSH.getIntegerValue());
            }
            catch (DortanorIllegalParameterException ex) {
            }
        }

        // reportnode_order
        attrSH = nodeSH.getAttribute("reportnode_order");
        if (attrSH != null) {
            try {
                setOrder(attrSH.getIntegerValue());
            }
            catch (DortanorIllegalParameterException ex) {
            }
        }

        // reportnode_label
        attrSH = nodeSH.getAttribute("reportnode_label");
        if (attrSH != null) {
            try {
                setLayoutLabel(attrSH.getStringValue());
            }
            catch (DortanorIllegalParameterException ex) {
            }
        }

        // reportnode_maxrownum
        attrSH = nodeSH.getAttribute("reportnode_maxrownum");
        if (attrSH != null) {
            try {
                setLayoutMaxRowNum(attrSH.getIntegerValue());
            }
            catch (DortanorIllegalParameterException ex) {
            }
        }

        // reportnode_startnewpage
        attrSH = nodeSH.getAttribute("reportnode_startnewpage");
        if (attrSH != null) {
            try {
                setLayoutStartNewPage(attrSH.getBooleanValue());
            }
            catch (DortanorIllegalParameterException ex) {
            }
        }

        // reportnode_columnlist
        attrSH = nodeSH.getAttribute("reportnode_columnlist");
        if (attrSH != null) {
            // The column list is cast without a check, so a value of another type makes the
            // constructor throw ClassCastException instead of being skipped like the other
            // attributes.
            ObjectStateHolderVector vector = (ObjectStateHolderVector)attrSH.getValue();
            if (vector != null) {
                for (int i = 0; i < vector.size(); i++) {
                    addReportColumn(new ReportColumn(vector.get(i)));
                }
            }
        }
    }

    public String toString() {
        return "Not implemented yet";
    }

    public ObjectStateHolder toObjectStateHolder() {
        ObjectStateHolder result = new ObjectStateHolder("reportnode", 6);

        // Any DortanorIllegalParameterException stops filling attributes at that point, and the
        // holder is returned with only the attributes set before it.
        try {
            // PQL node ID
            result.setAttribute(new AttributeStateHolder("reportnode_pqlnodeid", new Integer(getPqlNodeId())));

            // Node Order
            result.setAttribute(new AttributeStateHolder("reportnode_order", new Integer(getOrder())));

            // Label
            result.setAttribute(new AttributeStateHolder("reportnode_label", getLayoutLabel(), "String"));

            // Max row number each page
            result.setAttribute(new AttributeStateHolder("reportnode_maxrownum", new Integer(getLayoutMaxRowNum())));

            // StartNewPage flag
            result.setAttribute(new AttributeStateHolder("reportnode_startnewpage", Boolean.valueOf(getLayoutStartNewPage())));

            // Report Columns
            ReportColumn[] columnArray = getReportColumns();
            ObjectStateHolderVector columnVector = new ObjectStateHolderVector();
            for (int i = 0; i < columnArray.length; i++) {
                columnVector.add(columnArray[i].toObjectStateHolder());
            }
            result.setAttribute(new AttributeStateHolder("reportnode_columnlist", columnVector));

        }
        catch (DortanorIllegalParameterException ex) {
        }

        return result;
    }

    /**
     * Return an XML representation of this node
     */
    public Element toXml() {
        return toObjectStateHolder().toXml();
    }

    /**
     * Return an XML String representation of this node
     */
    public String toXmlString() {
        return toObjectStateHolder().toXmlString();
    }

    /**
     * It uses node Id as its hashcode.
     */
    public int hashCode() {
        // Consistent with equals, which also looks only at the id; changing the id of a node
        // already inside a hash set or map leaves it unreachable there.
        return getPqlNodeId();
    }

    /**
     * Two nodes are equal iff they are the same instance or they represent the same pqlNodeId.
     */
    public boolean equals(Object anObject) {
        boolean result = false;

        if (this == anObject) {
            result = true;
        }
        else if (anObject instanceof ReportNode) {
            result = getPqlNodeId() == ((ReportNode)anObject).getPqlNodeId();
        }

        return result;
    }

    /**
     * Orders ReportNode objects by their node order.
     */
    public int compareTo(Object other) {
        return compareTo((ReportNode)other);
    }

    /**
     * helper method to meet the Comparable interface.
     * Compare two ReportNode objects
     */
    protected int compareTo(ReportNode other) {
        // Subtraction can overflow when the two orders are far apart in sign, such as
        // Integer.MAX_VALUE against -1, which flips the result; nodes with equal order compare as
        // 0 even when their ids differ, so this ordering does not match equals.
        return getOrder() - other.getOrder();
    }

    public int getPqlNodeId() {
        return pqlNodeId;
    }

    public void setPqlNodeId(int nodeId) {
        pqlNodeId = nodeId;
    }

    public int getOrder() {
        return nodeOrder;
    }

    public void setOrder(int order) {
        nodeOrder = order;
    }

    public void addReportColumnAll(Collection columns) {
        if (columns != null) {
            Iterator iter = columns.iterator();
            int i = 0;
            while (iter.hasNext()) {
                ReportColumn reportColumn = (ReportColumn)iter.next();
                // Each column's order is overwritten with its position in the collection, starting
                // at 0, so a list of three columns gets orders 0, 1 and 2 whatever they held
                // before.
                reportColumn.setOrder(i++);
                addReportColumn(reportColumn);
            }
        }
    }

    public void addReportColumn(ReportColumn column) {
        if (column != null) {
            // Columns are keyed by title, so adding a second column with the same title replaces
            // the first; a column with a null title is stored under the null key.
            columns.put(column.getTitle(), column);
        }
    }

    public ReportColumn getReportColumn(String title) {
        return (ReportColumn)columns.get(title);
    }

    public ReportColumn[] getReportColumns() {
        // Columns are keyed by title but come back sorted by ReportColumn's own ordering, so
        // callers see column order and not hash order; the array is a fresh snapshot of the same
        // column objects.
        return (ReportColumn[])new TreeSet(columns.values()).toArray(new ReportColumn[0]);
    }

    public void clearReportColumns() {
        columns.clear();
    }

    // If the given column exist in the column list in this node, set its attribute
    // to the given attribute. Otherwise, do nothing.
    public void setSortOrder(String columnTitle, int sortOrder, boolean isDescending) {
        ReportColumn column = getReportColumn(columnTitle);
        if (column != null) {
            column.setSortOrder(sortOrder);
            column.setSortDescend(isDescending);
        }
    }

    public void clearSortOrder() {
        ReportColumn[] cols = getReportColumns();
        for (int i = 0; i < cols.length; i++) {
            cols[i].setSortOrder(0);
            cols[i].setSortDescend(false);
        }
    }

    public ReportColumn[] getSortedColumns() {
        ReportColumn[] cols = getReportColumns();
        ArrayList list = new ArrayList();
        for (int i = 0; i < cols.length; i++) {
            // Only columns with a positive sort order take part in sorting, and clearSortOrder
            // resets every column to 0 to drop it from this list.
            if (cols[i].getSortOrder() > 0){
                list.add(cols[i]);
            }
        }
        return (ReportColumn[])list.toArray(new ReportColumn[list.size()]);
    }

    public String getLayoutLabel() {
        return layoutLabel;
    }

    public void setLayoutLabel(String label) {
        layoutLabel = label;
    }

    public int getLayoutMaxRowNum() {
        return layoutMaxRowNum;
    }

    public void setLayoutMaxRowNum(int maxRowNum) {
        layoutMaxRowNum = maxRowNum;
    }

    public boolean getLayoutStartNewPage() {
        return layoutStartNewPage;
    }

    public void setLayoutStartNewPage(boolean newPage) {
        layoutStartNewPage = newPage;
    }

    /**
     * Check if this node definition is valid or not
     * Mainly check if there is any column defined in the node.
     * @return ReportErrCode
     */
    public static ReportErrCode validateNode(ReportNode nodeDef) {
        return validateNode(nodeDef, false);
    }


    /**
     * Check if this node definition is valid or not
     * Mainly check if there is any column defined in the node,
     * and then, if requested, check that the node has an order defined.
     * @return ReportErrCode
     */
    public static ReportErrCode validateNode(ReportNode node, boolean validateOrder) {
        // Error 4 means the node has no columns; the node id is passed along so the caller can
        // report which node failed.
        if ((node.columns == null) || (node.columns.isEmpty())) {
            return new ReportErrCode(4, new Integer(node.getPqlNodeId()));
        }

        // Order 0 is the default and is taken to mean no order was set, so a node deliberately
        // given order 0 still fails this check.
        if (validateOrder && (node.getOrder() == 0)) {
            return new ReportErrCode(5, new Integer(node.getPqlNodeId()));
        }

        return new ReportErrCode(0);
    }

    /**
     * Check if there are any grouping function columns in this node.
     *@return boolean
     *@exception  DortanorIllegalParameterException
     */
    boolean containsGroupingColumn() throws DortanorIllegalParameterException {
        Iterator colsItr = columns.values().iterator();
        while (colsItr.hasNext()) {
            ReportColumn col = (ReportColumn)colsItr.next();
            // grouping function
            if (ReportFunctionUtil.isGroupFunction(col.getFunction().getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Check if there are any none grouping function columns in this node.
     *@return boolean
     *@exception  DortanorIllegalParameterException
     */
    boolean containsNoneGroupingColumn() throws DortanorIllegalParameterException {
        Iterator colsItr = columns.values().iterator();
        while (colsItr.hasNext()) {
            ReportColumn col = (ReportColumn)colsItr.next();
            //there is a none grouping function column which needs to be shown in final result set
            if (! ReportFunctionUtil.isGroupFunction(col.getFunction().getName()))  {
                return true;
            }
        }
        return false;
    }

    public Object clone() {
        ReportNode meCloned = null;
        try {
            meCloned = (ReportNode)super.clone();
            if (meCloned.columns != null) {
                // super.clone shares the column map with the original, so a new map is built and
                // filled with cloned columns to keep the copy's columns independent.
                meCloned.columns = new HashMap();
                ReportColumn[] columns = getReportColumns();
                for (int i = 0; i < columns.length; i++) {
                    meCloned.addReportColumn((ReportColumn)columns[i].clone());
                }
            }
        } catch (CloneNotSupportedException ex) {}

        return meCloned;
    }

    /**
     * Collects the non-null PQL layout names of all columns, in column order.
     *@return dortanor.common.system.types.vectors.StringVector
     */
    public StringVector getPqlLayout(){
        StringVector layout = new StringVector();
        ReportColumn[] columns = getReportColumns();
        for (int i = 0; i < columns.length; i++){
            String attrName = columns[i].getPqlLayout();
            if (attrName != null){
                layout.add(attrName);
            }
        }
        return layout;
    }

}
