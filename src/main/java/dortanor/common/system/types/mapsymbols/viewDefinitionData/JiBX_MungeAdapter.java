/*
 * Static helpers that create, fill and write out Vector and ArrayList collections for the
 * XMLbindings binding. Each unmarshal helper pushes the collection on the context's object stack,
 * adds one item per child element until a stop test fails, then pops it. Each marshal helper uses
 * the same push and pop while writing the items in list order. The _1_0 pair handles only
 * ViewGenericRule items through handler index 1, while the others accept any mapped element and
 * any IMarshallable item.
 */
package dortanor.common.system.types.mapsymbols.viewDefinitionData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * JiBX "munge adapter" class for collection(s) <tt>Vector</tt> and
 * <tt>ArrayList</tt>.
 *
 */
public abstract class JiBX_MungeAdapter
{
    /**
     * JiBX code for concrete implementation of collection type
     * <tt>java.util.Vector</tt>.
     */
    public static Vector JiBX_XMLbindings_newinstance_1_0(UnmarshallingContext ctx)
        throws JiBXException
    {
        return new Vector();
    }

    /**
     * JiBX code for unmarshalling items for collection type
     * <tt>java.util.Vector</tt>.
     */
    public static void JiBX_XMLbindings_unmarshal_1_0(
        Vector col, UnmarshallingContext ctx) throws JiBXException
    {
        // Pushing the collection makes it the current object while items are read; the popObject
        // below balances it.
        ctx.pushObject(col);
        // Handler 1 in the factory tables is JiBX_XMLbindingsViewGenericRule_access, so the loop
        // reads consecutive ViewGenericRule elements and stops at the first other element or end
        // tag; with no such element the Vector stays unchanged.
        while (ctx.getUnmarshaller(1).isPresent((ctx)))
        {
            // Passing null makes the handler create a new ViewGenericRule for each element.
            col.add(ctx.getUnmarshaller(1).unmarshal(null, (ctx)));
        }
        ctx.popObject();
    }

    /**
     * JiBX code for marshalling items for collection type
     * <tt>java.util.Vector</tt>.
     */
    public static void JiBX_XMLbindings_marshal_1_0(
        Vector col, MarshallingContext ctx) throws JiBXException
    {
        ctx.pushObject(col);
        // Index starts at -1 because the loop pre-increments: with s = 2 the test passes for i = 0
        // and 1, then 2 - 2 = 0 ends it, and an empty collection writes nothing.
        int i = -1, s = col.size();
        while (++i - s < 0)
        {
            Object obj;
            // Any item that is not a ViewGenericRule, null included, stops marshalling with an
            // exception naming its class or NULL; earlier items have already been written.
            if (!((obj = col.get(i)) instanceof ViewGenericRule))
            {
                throw new JiBXException("Collection item of type " +
                    (obj != null ? obj.getClass().getName() : "NULL") +
                    " has no binding defined");
            }
            ctx.getMarshaller(1,
                "dortanor.common.system.types.mapsymbols." +
                "viewDefinitionData.ViewGenericRule").marshal(
                    (ViewGenericRule)obj, ctx);
        }
        ctx.popObject();
    }

    /**
     * JiBX code for concrete implementation of collection type
     * <tt>java.util.ArrayList</tt>.
     */
    public static ArrayList JiBX_XMLbindings_newinstance_1_1(
        UnmarshallingContext ctx) throws JiBXException
    {
        return new ArrayList();
    }

    /**
     * JiBX code for unmarshalling items for collection type
     * <tt>java.util.ArrayList</tt>.
     */
    public static void JiBX_XMLbindings_unmarshal_1_1(
        ArrayList col, UnmarshallingContext ctx) throws JiBXException
    {
        ctx.pushObject(col);
        // Reads child elements until the end tag of the enclosing element, handing each to the
        // unmarshaller mapped for its element name, so items of different bound types can be
        // collected.
        while (!(ctx.isEnd()))
        {
            col.add(ctx.unmarshalElement());
        }
        ctx.popObject();
    }

    /**
     * JiBX code for marshalling items for collection type
     * <tt>java.util.ArrayList</tt>.
     */
    public static void JiBX_XMLbindings_marshal_1_1(
        ArrayList col, MarshallingContext ctx) throws JiBXException
    {
        ctx.pushObject(col);
        int i = -1, s = col.size();
        while (++i - s < 0)
        {
            Object obj;
            // Items write themselves through IMarshallable; anything else, or null, raises the
            // same exception as in the Vector helpers.
            if (!((obj = col.get(i)) instanceof IMarshallable))
            {
                throw new JiBXException("Collection item of type " +
                    (obj != null ? obj.getClass().getName() : "NULL") +
                    " has no binding defined");
            }
            ((IMarshallable)obj).marshal(ctx);
        }
        ctx.popObject();
    }

    /**
     * JiBX code for unmarshalling items for collection type
     * <tt>java.util.Vector</tt>.
     */
    public static void JiBX_XMLbindings_unmarshal_1_2(
        Vector col, UnmarshallingContext ctx) throws JiBXException
    {
        ctx.pushObject(col);
        while (!(ctx.isEnd()))
        {
            col.add(ctx.unmarshalElement());
        }
        ctx.popObject();
    }

    /**
     * JiBX code for marshalling items for collection type
     * <tt>java.util.Vector</tt>.
     */
    public static void JiBX_XMLbindings_marshal_1_2(
        Vector col, MarshallingContext ctx) throws JiBXException
    {
        ctx.pushObject(col);
        int i = -1, s = col.size();
        while (++i - s < 0)
        {
            Object obj;
            if (!((obj = col.get(i)) instanceof IMarshallable))
            {
                throw new JiBXException("Collection item of type " +
                    (obj != null ? obj.getClass().getName() : "NULL") +
                    " has no binding defined");
            }
            ((IMarshallable)obj).marshal(ctx);
        }
        ctx.popObject();
    }

    /**
     * JiBX code for marshalling items for collection type
     * <tt>java.util.Vector</tt>.
     */
    public static void JiBX_XMLbindings_marshal_1_3(
        Vector col, MarshallingContext ctx) throws JiBXException
    {
        ctx.pushObject(col);
        // Walks the Vector with an iterator instead of an index, with the same per-item check as
        // JiBX_XMLbindings_marshal_1_2.
        Iterator it = col.iterator();
        while (it.hasNext())
        {
            Object obj;
            if (!((obj = it.next()) instanceof IMarshallable))
            {
                throw new JiBXException("Collection item of type " +
                    (obj != null ? obj.getClass().getName() : "NULL") +
                    " has no binding defined");
            }
            ((IMarshallable)obj).marshal(ctx);
        }
        ctx.popObject();
    }
}
