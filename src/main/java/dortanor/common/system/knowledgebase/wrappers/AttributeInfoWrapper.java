/*
 * Redeclares the AttributeInfo setters as public methods, each of which only calls the superclass
 * setter of the same name, so code that builds or edits attribute metadata can work through this
 * type. The no-argument constructor leaves all state to the AttributeInfo constructor, while the
 * copy constructor takes every property from an existing instance in one step.
 */
package dortanor.common.system.knowledgebase.wrappers;

import dortanor.common.system.knowledgebase.AttributeInfo;

public class AttributeInfoWrapper extends AttributeInfo {
    
    public AttributeInfoWrapper() {
        super();
    }

    /**
     * Fills this object through the inherited copyObject rather than calling each setter below in
     * turn.
     */
    public AttributeInfoWrapper(AttributeInfo another) {
        copyObject(another);
    }

    public void setName(String name) {
        super.setName(name);
    }

    public void setAlias(String alias) {
        super.setAlias(alias);
    }

    public void setTypeDefName(String typeDefName) {
        super.setTypeDefName(typeDefName);
    }

    public void setValueSize(int size) {
        super.setValueSize(size);
    }

    public void setList(boolean list) {
        super.setList(list);
    }

    public void setDescription(String description) {
        super.setDescription(description);
    }

    public void setKey(boolean key) {
        super.setKey(key);
    }

    public void setRequired(boolean required) {
        super.setRequired(required);
    }

    public void setVisible(boolean visible) {
        super.setVisible(visible);
    }

    public void setIndex(boolean index) {
        super.setIndex(index);
    }

    public void setStatic(boolean isStatic) {
        super.setStatic(isStatic);
    }

    public void setEditable(boolean editable) {
        super.setEditable(editable);
    }

    public void setHistorical(boolean historical) {
        super.setHistorical(historical);
    }

    public void setAsset(boolean asset) {
        super.setAsset(asset);
    }

    public void setComparable(boolean comparable) {
        super.setComparable(comparable);
    }

    /**
     * Accepts any Object; nothing in this class checks it against the attribute's type definition.
     */
    public void setDefaultValue(Object defaultValue) {
        super.setDefaultValue(defaultValue);
    }
}
