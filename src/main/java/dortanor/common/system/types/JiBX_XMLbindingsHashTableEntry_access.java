/*
 * Reads and writes the HashTableEntry element around a HashTableEntry object. unmarshal moves past
 * the start tag, lets the entry parse its key and value children, then moves past the end tag.
 * marshal writes the start tag, the children and the end tag in the same order. isPresent reports
 * whether the reader sits at that element, and isExtension always answers false.
 */
package dortanor.common.system.types;

import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * Direct access driver for JiBX generated code. This class is used internally by JiBX's binding
 * mechanism for HashTableEntry.
 */
public class JiBX_XMLbindingsHashTableEntry_access implements IUnmarshaller, IMarshaller
{


	public final boolean isExtension(int itest) {
		return false;
	}

	public final boolean isPresent(IUnmarshallingContext ctx) throws JiBXException {
		return ctx.isAt(null, "HashTableEntry");
	}
	public final Object unmarshal(Object obj, IUnmarshallingContext ctx)
		throws JiBXException {
		HashTableEntry valObj = (HashTableEntry)obj;
		// A null target makes a new empty entry; otherwise the given entry is filled in place and
		// returned.
		if (obj == null) {
			valObj = HashTableEntry.JiBX_XMLbindings_newinstance_1_0(
				(UnmarshallingContext)ctx);
		}
		// The cast to the implementation context is needed because the entry's field-level methods
		// take UnmarshallingContext and MarshallingContext.
		UnmarshallingContext ictx = (UnmarshallingContext)ctx;
		ictx.parsePastStartTag(null, "HashTableEntry");
		valObj.JiBX_XMLbindings_unmarshal_1_0(ictx);
	ictx.parsePastEndTag(null, "HashTableEntry");
		return valObj;
	}

	public final void marshal(Object obj, IMarshallingContext ictx)
		throws JiBXException {
		HashTableEntry valObj = (HashTableEntry)obj;
		MarshallingContext ctx = (MarshallingContext)ictx;
		// startTag returns the context on which the matching endTag is written after the children.
		MarshallingContext cbase = ctx.startTag(0, "HashTableEntry");
		valObj.JiBX_XMLbindings_marshal_1_0(ctx);
		cbase.endTag(0, "HashTableEntry");
	}
}
