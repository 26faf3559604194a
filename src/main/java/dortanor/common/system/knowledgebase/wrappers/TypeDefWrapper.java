/*
 * Editable type definitions over TypeDef: the name, int type code and value collection can be set,
 * and values added or removed one at a time, with the superclass's boolean result passed back. The
 * copy constructor takes all three from another TypeDef.
 */
package dortanor.common.system.knowledgebase.wrappers;

import dortanor.common.system.knowledgebase.TypeDef;

import java.util.Collection;

public class TypeDefWrapper extends TypeDef {

    public TypeDefWrapper() {
        super();
    }

    public TypeDefWrapper(TypeDef another) {
        setName(another.getName());
        setType(another.getType());
        setValues(another.getValues());
    }

    public void setName(String name) {
        super.setName(name);
    }

    public void setType(int type) {
        super.setType(type);
    }

    public void setValues(Collection values) {
        super.setValues(values);
    }

    public boolean addValue(Object value) {
        return super.addValue(value);
    }

    public boolean removeValue(Object value) {
        return super.removeValue(value);
    }
}
