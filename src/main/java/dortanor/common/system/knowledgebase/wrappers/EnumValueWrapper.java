/*
 * Wraps EnumValue with public setters for key, display value, colour and icon, each delegating to
 * the superclass; the copy constructor copies those four properties from another EnumValue.
 */
package dortanor.common.system.knowledgebase.wrappers;

import dortanor.common.system.knowledgebase.EnumValue;

import java.awt.Color;

public class EnumValueWrapper extends EnumValue {
    public EnumValueWrapper() {
        super();
    }

    public EnumValueWrapper(EnumValue another) {
        setKey(another.getKey());
        setValue(another.getValue());
        setColor(another.getColor());
        setIcon(another.getIcon());
    }

    public void setKey(int key) {
        super.setKey(key);
    }

    public void setValue(String value) {
        super.setValue(value);
    }

    public void setColor(Color color) {
        super.setColor(color);
    }

    /**
     * The three setColor overloads take a Color, a packed RGB int or separate components;
     * conversion is left to EnumValue.
     */
    public void setColor(int rgb) {
        super.setColor(rgb);
    }

    public void setColor(int r, int g, int b) {
        super.setColor(r, g, b);
    }

    public void setIcon(String icon) {
        super.setIcon(icon);
    }
}
