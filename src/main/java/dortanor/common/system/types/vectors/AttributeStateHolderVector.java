/*
 * Typed list of AttributeStateHolder objects over BaseVector, where each method casts or forwards
 * to the base operation, so null elements are dropped on add and a null set leaves the slot
 * unchanged.
 */
package dortanor.common.system.types.vectors;

import dortanor.common.system.types.AttributeStateHolder;

import java.io.Serializable;

public class AttributeStateHolderVector extends BaseVector implements Serializable {

    public void add(AttributeStateHolder element) {
        super.add(element);
    }

    public void add(int index, AttributeStateHolder element) {
        super.add(index, element);
    }

    public void addAll(AttributeStateHolderVector elements) {
        super.addAll(elements);
    }

    public AttributeStateHolder set(int index, AttributeStateHolder element) {
        return (AttributeStateHolder)super.setBase(index, element);
    }

    public AttributeStateHolder remove(int index) {
        return (AttributeStateHolder)super.removeBase(index);
    }

    public boolean remove(AttributeStateHolder element) {
        return super.removeBase(element);
    }

    public boolean contains(AttributeStateHolder element) {
        return super.contains(element);
    }

    public int indexOf(AttributeStateHolder element) {
        return super.indexOf(element);
    }

    public AttributeStateHolder get(int index) {
        return (AttributeStateHolder)super.getBase(index);
    }

    public String toXmlString() {
        // Concatenates each attribute's own XML with no enclosing root, so an empty vector gives
        // an empty string rather than the base class's empty vector element.
        StringBuffer buffer = new StringBuffer();
        for (int i=0; i<size(); i++) {
            buffer.append(get(i).toXmlString());
        }
        return buffer.toString();
    }
}
