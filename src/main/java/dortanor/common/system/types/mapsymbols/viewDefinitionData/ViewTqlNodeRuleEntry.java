/*
 * Pairs one Integer key with a ViewTqlNodeRule so that a keyed set of node rules can pass through
 * JiBX XML. Marshalling writes a key element and then a ViewTqlNodeRule wrapper element whose body
 * the rule writes with its _2_0 method. Unmarshalling reads the same elements in the same order
 * and creates the rule through ViewTqlNodeRule's _2_0 factory.
 */
package dortanor.common.system.types.mapsymbols.viewDefinitionData;

import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;

/**
 * A class represent a key-value in a ViewTqlNodeRule for JibX.
 * This class only needed for JibX.
 * U should never use this class directly.
 */
public class ViewTqlNodeRuleEntry implements IUnmarshallable,IMarshallable{
    public ViewTqlNodeRuleEntry(){
        
    }
    public ViewTqlNodeRuleEntry(Integer key, ViewTqlNodeRule value){
        this.key = key;
        this.value = value;
        
    }
    
    public Integer getKey() {
        return key;
    }
    
    public void setKey(Integer key) {
        this.key = key;
    }
    
    public ViewTqlNodeRule getValue() {
        return value;
    }
    
    public void setValue(ViewTqlNodeRule value) {
        this.value = value;
    }
    
    private Integer key;
    private ViewTqlNodeRule value;
    public static final String JiBX_bindingList = "|dortanor.common.system.types.mapsymbols.viewDefinitionData.JiBX_XMLbindingsFactory|";
    public static ViewTqlNodeRuleEntry JiBX_XMLbindings_newinstance_1_0(org.jibx.runtime.impl.UnmarshallingContext ctx) throws
            org.jibx.runtime.JiBXException {
        return new ViewTqlNodeRuleEntry();
    }
    
    public final void JiBX_XMLbindings_unmarshal_1_0(org.jibx.runtime.impl.UnmarshallingContext ctx) throws
            org.jibx.runtime.JiBXException {
        ctx.pushObject(this);
        String text = ctx.parseElementText(null, "key");
        // Non-numeric key text makes new Integer throw NumberFormatException and ends the parse.
        setKey(text == null ? null : new Integer(text));
        ctx.parsePastStartTag(null, "ViewTqlNodeRule");
        ViewTqlNodeRule newinstance = dortanor.common.system.types.mapsymbols.viewDefinitionData.ViewTqlNodeRule.JiBX_XMLbindings_newinstance_2_0
                (ctx);
        // The rule fills only the wrapper's body. When it writes, it leaves out pql groups equal
        // to 0 and type strings that are null, and when it reads, those missing elements come back
        // as 0 and null.
        newinstance.JiBX_XMLbindings_unmarshal_2_0(ctx);
        setValue(newinstance);
        ctx.parsePastEndTag(null, "ViewTqlNodeRule");
        ctx.popObject();
        return;
    }
    public void unmarshal(IUnmarshallingContext ctx) throws JiBXException {
        // Uses the unmarshaller registered under index 3. The same index appears in marshal and
        // JiBX_getIndex and must match in all three.
        ctx.getUnmarshaller(3).unmarshal(this, ctx);
    }
    public final void JiBX_XMLbindings_marshal_1_0(org.jibx.runtime.impl.MarshallingContext ctx) throws
            org.jibx.runtime.JiBXException {
        ctx.pushObject(this);
        // Key and value must both be non-null before marshalling, or a NullPointerException is
        // thrown here or at the value call below.
        String content =  getKey().toString();
        ctx = ctx.element(0, "key", content);
        ctx.startTag(0, "ViewTqlNodeRule");
        getValue().JiBX_XMLbindings_marshal_2_0(ctx);
        ctx.endTag(0, "ViewTqlNodeRule");
        ctx.popObject();
        return;
    }
    public void marshal(IMarshallingContext ctx) throws JiBXException { 
        ctx.getMarshaller(3, "dortanor.common.system.types.mapsymbols.viewDefinitionData.ViewTqlNodeRuleEntry").marshal(this, ctx);
    }
    public int JiBX_getIndex() { return 3; }

}
