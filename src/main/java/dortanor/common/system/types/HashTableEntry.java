/*
 * Holds an untyped key and value pair and lets JiBX read and write it as a HashTableEntry element
 * with key and value child elements. Writing uses each object's toString, and reading stores the
 * parsed element text, so any key or value comes back as a String after a round trip. The public
 * marshal and unmarshal look up the handler registered under index 2, the same value JiBX_getIndex
 * reports.
 */
package dortanor.common.system.types;

import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class HashTableEntry implements IUnmarshallable, IMarshallable
{
    private Object key;
    private Object value;

    /**
     * This constructor is the one JiBX_XMLbindings_newinstance_1_0 uses; it leaves both fields
     * null until unmarshalling fills them.
     */
    public HashTableEntry() {}
    
    public HashTableEntry(Object key, Object value)
    {
        this.key = key;
        this.value = value;
    }
    
    /**
     * @return Returns the key.
     */
    public Object getKey() {
        return key;
    }

    /**
     * @param key The key to set.
     */
    public void setKey(Object key) {
        this.key = key;
    }

    /**
     * @return Returns the value.
     */
    public Object getValue() {
        return value;
    }

    /**
     * @param value The value to set.
     */
    public void setValue(Object value) {
        this.value = value;
    }

    /**
     * JibX code injected from JibX class decorator
     */
    public static HashTableEntry JiBX_XMLbindings_newinstance_1_0
        (UnmarshallingContext ctx) throws JiBXException {
        return new HashTableEntry();
    }
    public final void JiBX_XMLbindings_unmarshal_1_0
        (UnmarshallingContext ctx) throws JiBXException {
        // The entry stays on the context's object stack while its children are parsed, and each
        // push is matched by the pop below.
        ctx.pushObject(this);
        // Elements are read in document order, key before value, with no namespace. The text is
        // stored as a String whatever type the fields held before.
        setKey(ctx.parseElementText(null, "key"));
        setValue(ctx.parseElementText(null, "value"));
        ctx.popObject();
    }
    public void unmarshal(IUnmarshallingContext ctx) throws JiBXException {
        IUnmarshaller um = ctx.getUnmarshaller(2);
        um.unmarshal(this, ctx);
    }

    public final void JiBX_XMLbindings_marshal_1_0
        (MarshallingContext ctx) throws JiBXException {
        ctx.pushObject(this);
        // Calls toString on both fields, so a null key or value throws NullPointerException; both
        // elements are written with namespace index 0.
        ctx.element(0, "key", getKey().toString());
        ctx.element(0, "value", getValue().toString());
        ctx.popObject();
    }
    public void marshal(IMarshallingContext ctx) throws JiBXException {
        // The class name passed with index 2 lets the context pick the marshaller for this type.
        IMarshaller m = ctx.getMarshaller(2, "dortanor.common.system.types.HashTableEntry");
        m.marshal(this, ctx);
    }

    public int JiBX_getIndex()
    {
        return 2;
    }
    /**
     * Name mapping information for marshalling XML.
     */
    public static final String JiBX_bindingList =
        "|dortanor.common.system.types.mapsymbols.viewDefinitionData.JiBX_XMLbindingsFactory|";
}
