/*
 * Reads and writes SymbolAlertDefinition objects for JiBX as an element named
 * "SymbolAlertDefinition". Unmarshalling parses past the start tag, fills the object through its
 * generated unmarshal method, then parses past the end tag. Marshalling wraps the object's
 * generated marshal output in the same tag.
 */
package dortanor.common.system.types.mapsymbols;

import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class JiBX_XMLbindingsSymbolAlertDefinition_access
	implements IUnmarshaller, IMarshaller
{
	
	public final boolean isPresent(IUnmarshallingContext ctx)
		throws JiBXException
	{
		return ctx.isAt(null, "SymbolAlertDefinition");
	}
	
	public final Object unmarshal(Object old, IUnmarshallingContext octx)
		throws JiBXException
	{
		Object obj;
		UnmarshallingContext ctx = (UnmarshallingContext)octx;
		
		// A passed-in object is reused and filled in place; otherwise a fresh one comes from the
		// class's JiBX factory.
		if (old == null) {
			obj = SymbolAlertDefinition.JiBX_XMLbindings_newinstance_1_0(ctx);
		} else {
			obj = old;
		}
		SymbolAlertDefinition objlp = (SymbolAlertDefinition)obj;
		
		ctx.parsePastStartTag(null, "SymbolAlertDefinition");
		
		objlp.JiBX_XMLbindings_unmarshal_1_0(ctx);

		ctx.parsePastEndTag(null, "SymbolAlertDefinition");
		
		return objlp;
	}
	
	public final void marshal(Object obj, IMarshallingContext octx)
		throws JiBXException
	{
		SymbolAlertDefinition objlp = (SymbolAlertDefinition)obj;
		// Opens the element with namespace index 0 before the object writes its content, and
		// endTag below closes it.
		MarshallingContext ctx = ((MarshallingContext)octx).startTag(0, "SymbolAlertDefinition");
		
		objlp.JiBX_XMLbindings_marshal_1_0((MarshallingContext)octx);

		ctx.endTag(0, "SymbolAlertDefinition");
	}
	
	/**
	 * This mapping has no extensions, so every index reports false.
	 */
	public final boolean isExtension(int index)
	{
		return false;
	}
	
}
