package dortanor.common.system.types.userconfig;

import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.vectors.StringVector;

import java.io.InputStream;
import java.util.Hashtable;

import org.apache.log4j.Category;
import org.jdom.Element;

/**
 * <p>Data type to represent a sub chart </p>
 *
 */
public class ChartProperties implements Cloneable {

    static Category cat = Category.getInstance(dortanor.common.system.types.userconfig.ChartProperties.class.getName());
    private int chartType;
    private int labelType;
    private String sourceData;
    private String chartTitle;
    /**
     * The field defaults are kept when the holder lacks an attribute: scale -1, segmentation
     * false, the other ints 0 and the Strings null.
     */
    private boolean isSegmentation = false;
    private int scale = -1;
    private String labelValue;
    private String groupBy;
    private String xTitle;
    private String yTitle;
    private String xValues;
    private String yValues;
    private String columnName;
    private String[] instances;
    Hashtable clientProperties = new Hashtable();

    /**
     * Default constructor for ChartProperty
     */
    public ChartProperties() {
    }

    /**
     * Constructor for ChartProperty that accepts ObjectStateHolder as input parameter
     * @param osh ObjectStateHolder instance that contains details about ChartProperty
     */
    public ChartProperties(ObjectStateHolder osh) {
        AttributeStateHolder attr = null;

        if (osh != null) {
            attr = osh.getAttribute("subchart_type");
            if (attr != null && attr.getValue() != null) {
                setChartType(((Integer) attr.getValue()).intValue());
            }

            attr = osh.getAttribute("subchart_labeltype");
            if (attr != null && attr.getValue() != null) {
                setLabelType(((Integer) attr.getValue()).intValue());
            }
            attr = osh.getAttribute("subchart_labelvalue");
            if (attr != null && attr.getValue() != null) {
                setLabelValue((String) attr.getValue());
            }
            attr = osh.getAttribute("subchart_sourcedata");
            if (attr != null && attr.getValue() != null) {
                setSourceData((String) attr.getValue());
            }
            attr = osh.getAttribute("subchart_title");
            if (attr != null && attr.getValue() != null) {
                setChartTitle((String) attr.getValue());
            }
            attr = osh.getAttribute("subchart_segmentation");
            if (attr != null && attr.getValue() != null) {
                setSegmentation(((Boolean) attr.getValue()).booleanValue());
            }
            attr = osh.getAttribute("subchart_scale");
            if (attr != null && attr.getValue() != null) {
                setScale(((Integer) attr.getValue()).intValue());
            }
            attr = osh.getAttribute("subchart_groupby");
            if (attr != null && attr.getValue() != null) {
                setGroupBy((String) attr.getValue());
            }
            attr = osh.getAttribute("subchart_xtitle");
            if (attr != null && attr.getValue() != null) {
                setXAxisTitle((String) attr.getValue());
            }
            attr = osh.getAttribute("subchart_ytitle");
            if (attr != null && attr.getValue() != null) {
                setYAxisTitle((String) attr.getValue());
            }
            attr = osh.getAttribute("subchart_xvalues");
            if (attr != null && attr.getValue() != null) {
                setXValues((String) attr.getValue());
            }
            attr = osh.getAttribute("subchart_yvalues");
            if (attr != null && attr.getValue() != null) {
                setYValues((String) attr.getValue());
            }
            attr = osh.getAttribute("subchart_columnname");
            if (attr != null && attr.getValue() != null) {
                setColumnName((String) attr.getValue());
            }
            attr = osh.getAttribute("subchart_instancelist");
            // The instance list is read as a StringVector even when it holds one value, unlike the
            // wrapping done for single values in ChartDefinition.
            if (attr != null && attr.getValue() != null) {
                setInstances((String[]) ((StringVector) attr.getValue()).values().toArray(new String[0]));
            }
        }
    }

    public ChartProperties(String xmlString) throws DortanorIllegalParameterException {
        this(ObjectStateHolder.parseXml(xmlString));
    }

    public ChartProperties(InputStream xmlStream) throws DortanorIllegalParameterException {
        this(ObjectStateHolder.parseXml(xmlStream));
    }

    /**
     * Sets the title of the graph
     * @param chartTitle private String chartTitle
     */
    public void setChartTitle(String chartTitle) {
        this.chartTitle = chartTitle;
    }

    /**
     * Sets the type of the graph
     * @param chartType private int chartType
     */
    public void setChartType(int chartType) {
        this.chartType = chartType;
    }

    /**
     * Sets the label type of the graph
     * @param labelType private int labelType
     */
    public void setLabelType(int labelType) {
        this.labelType = labelType;
    }

    /**
     * Sets the source data of the graph
     * @param sourceData private String sourceData
     */
    public void setSourceData(String sourceData) {
        this.sourceData = sourceData;
    }

    /**
     * Set whether pie chart is segmented
     * @param isSegmentation whether the pie chart is segmented 
     */
    public void setSegmentation(boolean isSegmentation) {
        this.isSegmentation = isSegmentation;
    }

    /**
     * Sets the scale of the bars in the graph
     * @param scale private int scale
     */
    public void setScale(int scale) {
        this.scale = scale;
    }

    /**
     * Sets the label value of the graph
     * @param labelValue private String labelValue
     */
    public void setLabelValue(String labelValue) {
        this.labelValue = labelValue;
    }

    /**
     * Sets the grouping of the graph
     * @param groupBy private String groupBy
     */
    public void setGroupBy(String groupBy) {
        this.groupBy = groupBy;
    }

    /**
     * Sets the values of X axis
     * @param xValues private String xValues
     */
    public void setXValues(String xValues) {
        this.xValues = xValues;
    }

    /**
     * Sets the values of Y axis
     * @param yValues private String yValues
     */
    public void setYValues(String yValues) {
        this.yValues = yValues;
    }

    /**
     * Sets the title of X axis
     * @param xTitle private String xTitle
     */
    public void setXAxisTitle(String xTitle) {
        this.xTitle = xTitle;
    }

    /**
     * Sets the title of Y axis
     * @param yTitle private String yTitle
     */
    public void setYAxisTitle(String yTitle) {
        this.yTitle = yTitle;
    }

    /**
     * Sets the name of column in the source table that will be used as source data for the chart
     * @param columnName private String columnName
     */
    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    /**
     * Sets the name of instances that need to be considered for drawing the chart
     * @param instances sub column names
     */
    public void setInstances(String[] instances) {
        this.instances = instances;
    }

    /**
     * Gets the title of the graph
     * @return this chart's title
     */
    public String getChartTitle() {
        return chartTitle;
    }

    /**
     * Gets the type of the graph
     * @return this chart's type
     */
    public int getChartType() {
        return chartType;
    }

    /**
     * Gets the label type of the graph
     * @return this chart's label type
     */
    public int getLabelType() {
        return labelType;
    }

    /**
     * Gets the source data of the graph
     * @return this chart's source data
     */
    public String getSourceData() {
        return sourceData;
    }

    /**
     * Get whether pie chart is segmented
     * @return isSegmentation whether the pie chart is segmented 
     */
    public boolean isSegmentation() {
        return isSegmentation;
    }

    /**
     * Gets the scale of the bars in the graph
     * @return scale of the bars in the bar chart
     */
    public int getScale() {
        return scale;
    }

    /**
     * Gets the labelvalue of the graph
     * @return label value of graph
     */
    public String getLabelValue() {
        return labelValue;
    }

    /**
     * Get the grouping of the graph
     * @return this chart's grouping specifications
     */
    public String getGroupBy() {
        return groupBy;
    }

    /**
     * Get the values of X axis
     * @return this chart's X-axis values
     */
    public String getXValues() {
        return xValues;
    }

    /**
     * Get the values of Y axis
     * @return this chart's Y-axis values
     */
    public String getYValues() {
        return yValues;
    }

    /**
     * Get the title of X axis
     * @return this chart's X-axis title
     */
    public String getXAxisTitle() {
        return xTitle;
    }

    /**
     * Get the title of Y axis
     * @return this chart's Y-axis title
     */
    public String getYAxisTitle() {
        return yTitle;
    }

    /**
     * Get the name of column of the source table
     * @return name of the column of the source table
     */
    public String getColumnName() {
        return columnName;
    }

    /**
     * Get the instances of the source column that will used as sub columns
     * @return instances of the source column
     */
    public String[] getInstances() {
        return instances;
    }

    /**
     * Get a string representation of this instance
     * @return string representation of this instance
     */
    public String toString() {
        StringBuffer strBuf = new StringBuffer();
        strBuf.append("[chart type = " + chartType + "]");
        strBuf.append("[chart label type = " + labelType + "]");
        strBuf.append("[chart title = " + chartTitle + "]");
        strBuf.append("[source data = " + sourceData + "]");
        strBuf.append("[column name = " + columnName + "]");
        strBuf.append("[group by = " + groupBy + "]");
        strBuf.append("[is segmentation = " + isSegmentation + "]");
        // labelType is printed twice, and instances and client properties are left out.
        strBuf.append("[label type = " + labelType + "]");
        strBuf.append("[scale = " + scale + "]");
        strBuf.append("[label value = " + labelValue + "]");
        strBuf.append("[x title = " + xTitle + "]");
        strBuf.append("[y title = " + yTitle + "]");
        strBuf.append("[x values = " + xValues + "]");
        strBuf.append("[y values = " + yValues + "]");


        return strBuf.toString();
    }

    /**
     * Create a clone of this ChartProperty instance
     * @return cloned instance of ChartProperty
     */
    public Object clone() {
        ChartProperties cp = null;
        try {
            cp = (ChartProperties) super.clone();
        } catch (CloneNotSupportedException e) {
        }
        return cp;
    }

    /**
     * A null value removes the key and returns the old value. A null key is ignored and returns
     * null, since Hashtable rejects null keys and values.
     */
    public Object putClientProperty(Object key, Object value) {
        if (key != null) {
            if (value != null) {
                return clientProperties.put(key, value);
            }
            return clientProperties.remove(key);
        } else {
            return null;
        }
    }

    public Object getClientProperty(Object key) {
        if (key != null) {
            return clientProperties.get(key);
        } else {
            return null;
        }
    }

    /**
     * Client properties are not written. String attributes may be null when their field was never
     * set. Any failure is logged and a partly filled holder is returned.
     */
    public ObjectStateHolder toObjectStateHolder() {
        ObjectStateHolder me;

        me = new ObjectStateHolder("subchart", (short) 6);

        try {
            me.setAttribute(new AttributeStateHolder("subchart_type", new Integer(getChartType()), 0));
            me.setAttribute(new AttributeStateHolder("subchart_labeltype", new Integer(getLabelType()), 0));
            me.setAttribute(new AttributeStateHolder("subchart_labelvalue", getLabelValue(), 0));
            me.setAttribute(new AttributeStateHolder("subchart_sourcedata", getSourceData(), 0));
            me.setAttribute(new AttributeStateHolder("subchart_title", getChartTitle(), 0));
            me.setAttribute(new AttributeStateHolder("subchart_segmentation", Boolean.valueOf(isSegmentation()), 0));
            me.setAttribute(new AttributeStateHolder("subchart_scale", new Integer(getScale()), 0));
            me.setAttribute(new AttributeStateHolder("subchart_groupby", getGroupBy(), 0));
            me.setAttribute(new AttributeStateHolder("subchart_xtitle", getXAxisTitle(), 0));
            me.setAttribute(new AttributeStateHolder("subchart_ytitle", getYAxisTitle(), 0));
            me.setAttribute(new AttributeStateHolder("subchart_xvalues", getXValues(), 0));
            me.setAttribute(new AttributeStateHolder("subchart_yvalues", getYValues(), 0));
            me.setAttribute(new AttributeStateHolder("subchart_columnname", getColumnName(), 0));
            me.setAttribute(new AttributeStateHolder("subchart_instancelist", new StringVector(getInstances()), 0));

        } catch (DortanorIllegalParameterException ex) {
            cat.error("Failed to build ObjectStateHolder", ex);
        }
        return me;
    }

    public Element toXml() {
        return toObjectStateHolder().toXml();
    }

    public String toXmlString() {
        return toObjectStateHolder().toXmlString();
    }
}
