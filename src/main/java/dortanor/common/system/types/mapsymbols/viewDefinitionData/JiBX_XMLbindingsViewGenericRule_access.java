package dortanor.common.system.types.mapsymbols.viewDefinitionData;

import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * JiBX data marshaller class implemented by class "dortanor.
 * common.system.types.mapsymbols.viewDefinitionData.ViewGenericRule".
 *
 */
public class JiBX_XMLbindingsViewGenericRule_access
    implements IUnmarshaller, IMarshaller
{
    /**
     * Check if element can currently be unmarshalled.
     *
     * @param ctx current unmarshalling context
     * @return <tt>true</tt> if this element can be unmarshalled,
     *  <tt>false</tt> if not
     * @throws JiBXException on error in unmarshalling process
     */
    public final boolean isPresent(IUnmarshallingContext ctx)
        throws JiBXException
    {
        // True only when the parser is at a ViewGenericRule element with no namespace. The munge
        // adapter's Vector loop stops as soon as this is false.
        return ctx.isAt(null, "ViewGenericRule");
    }

    /**
     * Unmarshal object from the unmarshalling context.
     *
     * @param obj existing object to be unmarshalled (may be <tt>null</tt>)
     * @param ctx current unmarshalling context
     * @return the unmarshalled object
     * @throws JiBXException on error in unmarshalling process
     */
    public final Object unmarshal(Object obj, IUnmarshallingContext ctx)
        throws JiBXException
    {
        ViewGenericRule inst;
        // With null, a fresh instance comes from ViewGenericRule's factory method. Otherwise the
        // given object is filled in place.
        if (obj == null)
        {
            inst = ViewGenericRule.
                JiBX_XMLbindings_newinstance_1_0((UnmarshallingContext)ctx);
        }
        else
        {
            // A non-null obj of another type fails here with ClassCastException before any input
            // is read.
            inst = (ViewGenericRule)obj;
        }
        ((UnmarshallingContext)ctx).parsePastStartTag(null, "ViewGenericRule");
        // Must consume exactly the element content, leaving the parser at the ViewGenericRule end
        // tag.
        inst.JiBX_XMLbindings_unmarshal_1_0((UnmarshallingContext)ctx);
        ((UnmarshallingContext)ctx).parsePastEndTag(null, "ViewGenericRule");
        return inst;
    }

    /**
     * Marshal object to the marshalling context.
     *
     * @param obj object to be marshalled (must be specified)
     * @param ctx current marshalling context
     * @throws JiBXException on error in marshalling process
     */
    public final void marshal(Object obj, IMarshallingContext ctx)
        throws JiBXException
    {
        // Callers must pass a ViewGenericRule. The munge adapter checks the type before calling,
        // so its error message is reported instead of a cast failure.
        ViewGenericRule inst = (ViewGenericRule)obj;
        // Index 0 selects the empty namespace. The content and the endTag below must follow in
        // this order.
        MarshallingContext tagCtx = ((MarshallingContext)ctx).startTag(0,
            "ViewGenericRule");
        inst.JiBX_XMLbindings_marshal_1_0((MarshallingContext)ctx);
        tagCtx.endTag(0, "ViewGenericRule");
    }

    /**
     * Check if object extension type is current.
     *
     * @param typeNameIndex index of extension type to be checked
     * @return <tt>true</tt> if handled class, <tt>false</tt> if not
     */
    public final boolean isExtension(int typeNameIndex)
    {
        // Handles no extension types.
        return false;
    }
}
