/*
 * Holds the rules that pick a shape for an attribute: the attribute name plus conditions that pair
 * an attribute value with a shape name, as addCondition(value, shape) takes them. Every method
 * passes straight to ShapeProperties.
 */
package dortanor.common.system.knowledgebase.wrappers;

import dortanor.common.system.knowledgebase.ShapeProperties;

import java.util.Map;

public class ShapePropertiesWrapper extends ShapeProperties {
    public ShapePropertiesWrapper() {
        super();
    }

    /**
     * Copies the attribute name and whatever map getConditionAll returns from the source.
     */
    public ShapePropertiesWrapper(ShapeProperties another) {
        setAttributeName(another.getAttributeName());
        setConditions(another.getConditionAll());
    }

    public void setAttributeName(String attributeName) {
        super.setAttributeName(attributeName);
    }

    public void setConditions(Map properties) {
        super.setConditions(properties);
    }

    public void addConditions(Map properties) {
        super.addConditions(properties);
    }

    public void addCondition(Object value, String shape) {
        super.addCondition(value, shape);
    }

    public void removeCondition(Object value) {
        super.removeCondition(value);
    }
}
