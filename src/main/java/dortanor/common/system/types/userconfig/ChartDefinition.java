package dortanor.common.system.types.userconfig;

import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;

import java.util.TreeMap;

import org.apache.log4j.Category;

/**
 * <p>Data type to represent a Chart</p>
 *
 */
public class ChartDefinition implements Cloneable, Comparable {

    static Category cat = Category.getInstance(dortanor.common.system.types.userconfig.ChartDefinition.class.getName());
    private String name;
    private String description;
    private String owner;
    private int type;
    private ChartProperties[] chartProperties = {};
    public static final int EVENT_TABLE = 0;
    public static final int OBJECT_TABLE = 1;
    public static final int LOG_TABLE = 2;
    public static final int REPORT_TABLE = 3;

    /**
     * Default constructor for ChartDefinition
     */
    public ChartDefinition() {
    }

    /**
     * Constructor for ChartDefinition that accepts ObjectStateHolder as input parameter
     * @param osh ObjectStateHolder instance that contains details about ChartDefinition
     */
    public ChartDefinition(ObjectStateHolder osh) {
        // Loads a chart from a holder. Name, description and owner default to "" when absent, so
        // the String fields are non-null after this constructor. The type stays 0 if no chart_type
        // attribute is stored.
        AttributeStateHolder attr;
        ObjectStateHolderVector propVector;

        if (osh != null) {
            attr = null;
            attr = osh.getAttribute("chart_name");
            if (attr != null && attr.getValue() != null) {
                setName((String) attr.getValue());
            }
            if (getName() == null) {
                setName("");
            }
            attr = osh.getAttribute("chart_description");
            if (attr != null && attr.getValue() != null) {
                setDescription((String) attr.getValue());
            }
            if (getDescription() == null) {
                setDescription("");
            }
            attr = osh.getAttribute("chart_type");
            if (attr != null && attr.getValue() != null) {
                setType(((Integer) attr.getValue()).intValue());
            }
            attr = osh.getAttribute("chart_owner");
            if (attr != null && attr.getValue() != null) {
                setOwner((String) attr.getValue());
            }
            if (getOwner() == null) {
                setOwner("");
            }
            attr = osh.getAttribute("chart_subchartlist");
            if (attr != null && attr.getValue() != null) {
                propVector = null;
                // A single sub chart may be stored as a plain value instead of a list, so it is
                // wrapped to be handled the same way.
                if (!attr.isList()) {
                    propVector = new ObjectStateHolderVector();
                    propVector.add((ObjectStateHolder) attr.getValue());
                } else {
                    propVector = (ObjectStateHolderVector) attr.getValue();
                }
                // Sub charts are ordered by their stored order attribute
                TreeMap propMap = new TreeMap();
                for (int i = 0; i < propVector.size(); i++) {
                    ObjectStateHolder nextPropSh = propVector.get(i);
                    AttributeStateHolder attrOrder = nextPropSh.getAttribute("subchart_order");
                    if (attrOrder != null && attrOrder.getValue() != null) {
                        Integer propOrder = (Integer) attrOrder.getValue();
                        propMap.put(propOrder, new ChartProperties(nextPropSh));
                    }
                }
                setChartProperties((ChartProperties[]) propMap.values().toArray(new ChartProperties[0]));
            }
            // Only when chart_subchartlist is absent does this apply; the field keeps its {}
            // default unless a setter put null there.
            if (getChartProperties() == null) {
                setChartProperties(new ChartProperties[0]);
            }
        }
    }

    /**
     * Sets the name of the chart
     * @param name private String name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Sets the description of the chart
     * @param description String description 
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Sets the owner of the chart
     * @param owner owner of the chart
     */
    public void setOwner(String owner) {
        this.owner = owner;
    }

    /**
     * Sets the type of the chart
     * @param type type of the chart
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * Sets sub charts that belong to this chart
     * @param chartProperties
     */
    public void setChartProperties(ChartProperties[] chartProperties) {
        this.chartProperties = chartProperties;
    }

    /**
     * Get the name of this chart
     * @return this chart's name 
     */
    public String getName() {
        return name;
    }

    /**
     * Get the description of this chart
     * @return this chart's description
     */
    public String getDescription() {
        return description;
    }

    /**
     * Get the owner of this chart
     * @return this chart's owner
     */
    public String getOwner() {
        return owner;
    }

    /**
     * Get the type of this chart
     * @return this chart's type
     */
    public int getType() {
        return type;
    }

    /**
     * Gets the sub charts that belong to this chart
     * @return an array of ChartProperties instances belonging to this chart
     */
    public ChartProperties[] getChartProperties() {
        return chartProperties;
    }

    /**
     * Each sub chart gets subchart_order equal to its array index, e.g. 0, 1, 2 for three entries.
     * This lets the constructor rebuild the same order. It throws NullPointerException if the sub
     * chart array is null.
     */
    public ObjectStateHolder toObjectStateHolder() {
        ObjectStateHolder me = new ObjectStateHolder("chart", (short) 6);
        try {

            me.setAttribute(new AttributeStateHolder("chart_name", getName()));
            me.setAttribute(new AttributeStateHolder("chart_type", new Integer(getType())));
            me.setAttribute(new AttributeStateHolder("chart_description", getDescription(), 0));
            me.setAttribute(new AttributeStateHolder("chart_owner", getOwner(), 0));

            ChartProperties[] propArray = getChartProperties();
            ObjectStateHolderVector propVector = new ObjectStateHolderVector();
            for (int i = 0; i < propArray.length; i++) {
                ObjectStateHolder nextProp = propArray[i].toObjectStateHolder();
                nextProp.setAttribute(new AttributeStateHolder("subchart_order", new Integer(i)));
                propVector.add(nextProp);
            }

            me.setAttribute(new AttributeStateHolder("chart_subchartlist", propVector, 14));
        } catch (DortanorIllegalParameterException ex) {
            cat.error("Failed to build ObjectStateHolder", ex);
        }
        return me;
    }

    /**
     * Create a clone of this ChartDefinition instance
     * @return cloned instance of ChartDefinition
     */
    public Object clone() {
        ChartDefinition cp = null;
        try {
            cp = (ChartDefinition) super.clone();
        } catch (CloneNotSupportedException e) {
        }
        return cp;
    }

    /**
     * Compare this instance with another object. Comparison of this class instance with another
     * ChartDefinition instance will be equal only if the names and the types match
     * @return true if the objects are equal else false
     */
    public boolean equals(Object o) {
        if (o != null && o instanceof ChartDefinition) {
            ChartDefinition of = (ChartDefinition) o;
            return this.name.equals(of.getName()) && this.type == of.getType();
        } else {
            return false;
        }
    }

    /**
     * Hash code based on the name and the type, consistent with equals
     * @return hash code of this chart
     */
    public int hashCode() {
        return (name == null ? 0 : name.hashCode()) * 31 + type;
    }

    /**
     * Compare this instance with another object by chart name
     * @return the result of comparing the names, or -1 if the object is not a ChartDefinition
     */
    public int compareTo(Object o) {
        if (o != null && o instanceof ChartDefinition) {
            ChartDefinition of = (ChartDefinition) o;
            return this.name.compareTo(of.getName());
        } else {
            return -1;
        }
    }
}
