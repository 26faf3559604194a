/*
 * Holds the rules that pick an icon for an attribute: the attribute name plus conditions that pair
 * an attribute value with an icon name, as addCondition(value, icon) takes them. Every method
 * passes straight to IconProperties.
 */
package dortanor.common.system.knowledgebase.wrappers;

import dortanor.common.system.knowledgebase.IconProperties;

import java.util.Map;

public class IconPropertiesWrapper extends IconProperties {
    
    public IconPropertiesWrapper() {
        super();
    }

    /**
     * Copies the attribute name and whatever map getConditionAll returns from the source.
     */
    public IconPropertiesWrapper(IconProperties another) {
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

    public void addCondition(Object value, String icon) {
        super.addCondition(value, icon);
    }

    public void removeCondition(Object value) {
        super.removeCondition(value);
    }
}
