/*
 * Pairs one Integer key with a ViewNodeInfo so that a keyed set of node infos can be written to
 * and read from XML through JiBX. Marshalling writes a key element and then a ViewNodeInfo
 * element, and ViewNodeInfo writes that element's inner content itself. Unmarshalling reads the
 * same two elements in the same order and builds the ViewNodeInfo through its own factory method.
 */
package dortanor.common.system.types.mapsymbols.viewDefinitionData;

import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;

/**
 * A class represent a key-value in a ViewNodeInfo for JibX.
 * This class only needed for JibX.
 * U should never use this class directly.
 */
public class ViewNodeInfoEntry implements IUnmarshallable,IMarshallable {
    public ViewNodeInfoEntry(){
        
    }
    public ViewNodeInfoEntry(Integer key, ViewNodeInfo value){
        this.key = key;
        this.value = value;
    }
    
    public Integer getKey() {
        return key;
    }
    
    public void setKey(Integer key) {
        this.key = key;
    }
    
    public ViewNodeInfo getValue() {
        return value;
    }
    
    public void setValue(ViewNodeInfo value) {
        this.value = value;
    }
    
    private Integer key;
    private ViewNodeInfo value;
    /**
     * Names the binding factory class between bar delimiters; JiBX reads this constant to find the
     * bindings for this class.
     */
    public static final String JiBX_bindingList = 
            "|dortanor.common.system.types.mapsymbols.viewDefinitionData.JiBX_XMLbindingsFactory|";
    public static ViewNodeInfoEntry JiBX_XMLbindings_newinstance_1_0
            (org.jibx.runtime.impl.UnmarshallingContext ctx) throws
            org.jibx.runtime.JiBXException {
        return new ViewNodeInfoEntry();
    }
    
    public final void JiBX_XMLbindings_unmarshal_1_0
            (org.jibx.runtime.impl.UnmarshallingContext ctx) throws
            org.jibx.runtime.JiBXException {
        // The entry stays on the context's object stack while its child elements are read, and the
        // popObject at the end keeps pushes and pops balanced.
        ctx.pushObject(this);
        String text = ctx.parseElementText(null, "key");
        // Key text that is not a number makes new Integer throw NumberFormatException, which ends
        // the parse.
        setKey(text == null ? null : new Integer(text));
        // Only the wrapper tag is consumed here; ViewNodeInfo reads just the content inside it, so
        // the matching end tag must be passed after it returns.
        ctx.parsePastStartTag(null, "ViewNodeInfo");
        ViewNodeInfo newinstance = dortanor.common.system.types.mapsymbols.viewDefinitionData.ViewNodeInfo.JiBX_XMLbindings_newinstance_1_0
                (ctx);
        newinstance.JiBX_XMLbindings_unmarshal_1_0(ctx);
        setValue(newinstance);
        ctx.parsePastEndTag(null, "ViewNodeInfo");
        ctx.popObject();
        return;
    }
    
    public void unmarshal(IUnmarshallingContext ctx) throws JiBXException {
        // Delegates to the unmarshaller registered under index 4 in the binding factory; marshal
        // and JiBX_getIndex use the same index, and all three must agree.
        ctx.getUnmarshaller(4).unmarshal(this, ctx);
    }
    public final void JiBX_XMLbindings_marshal_1_0
            (org.jibx.runtime.impl.MarshallingContext ctx) throws
            org.jibx.runtime.JiBXException {
        ctx.pushObject(this);
        // Key and value must both be set before marshalling: a null key here, or a null value
        // below, throws NullPointerException.
        String content =  getKey().toString();
        ctx = 
          ctx.element(0, "key", content);
        // The wrapper tag is written here and ViewNodeInfo fills in only its body, mirroring the
        // parsePastStartTag and parsePastEndTag pair used when reading.
        ctx.startTag(0, "ViewNodeInfo");
        getValue().JiBX_XMLbindings_marshal_1_0(ctx);
        ctx.endTag(0, "ViewNodeInfo");
        ctx.popObject();
        return;
    }
    public void marshal(IMarshallingContext ctx) throws JiBXException { 
        ctx.getMarshaller(4, "dortanor.common.system.types.mapsymbols.viewDefinitionData.ViewNodeInfoEntry").marshal(this, ctx);
    }
    public int JiBX_getIndex() { return 4; }
}
