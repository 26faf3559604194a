/*
 * Reads and writes a StringVector as a StringVector XML element through the JiBX runtime, wrapping
 * the instance's own unmarshal and marshal methods between the start and end tags.
 */
package dortanor.common.system.types.vectors;

import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class JiBX_XMLbindingsStringVector_access implements org.jibx.runtime.IUnmarshaller,
	org.jibx.runtime.IMarshaller
{
	public final boolean isExtension(int type) { return false; }
	/**
	 * Reports presence only when the parser is positioned on a StringVector element with no
	 * namespace.
	 */
	public final boolean isPresent(org.jibx.runtime.IUnmarshallingContext ctx) throws JiBXException {
		return ctx.isAt(null,"StringVector");
	}
	public final Object unmarshal(Object obj, org.jibx.runtime.IUnmarshallingContext ctx) throws JiBXException {
		// When the context supplies no object, a new StringVector is created through its factory
		// method; otherwise the given instance is filled in place.
		if (obj == null) {
			obj = dortanor.common.system.types.vectors.StringVector.JiBX_XMLbindings_newinstance_2_0((UnmarshallingContext)ctx);
		}
		StringVector instance = (StringVector)obj;
		((UnmarshallingContext)ctx).parsePastStartTag(null,"StringVector");
		instance.JiBX_XMLbindings_unmarshal_2_1((UnmarshallingContext)ctx);
		((UnmarshallingContext)ctx).parsePastEndTag(null,"StringVector");
		return instance;
	}
	public final void marshal(Object obj, org.jibx.runtime.IMarshallingContext ctx) throws JiBXException {
		StringVector instance = (StringVector)obj;
		((MarshallingContext)ctx).startTag(0,"StringVector");
		instance.JiBX_XMLbindings_marshal_2_1((MarshallingContext)ctx);
		((MarshallingContext)ctx).endTag(0,"StringVector");
	}
}
