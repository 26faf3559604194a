/*
 * Turns CMDB definition objects into ObjectStateHolders and back, so each can travel as a single
 * attribute. Each xxxToOSH method serializes its argument with ObjectSerialization.objectToBytes
 * and stores the bytes under a fixed key in a fresh OSH of class "converter"; the matching reader
 * looks up that key, deserializes the bytes and casts the result. The keys pair the methods:
 * "pattern", "view" and "enrichment" each have their own reader, while class definitions, valid
 * links, type definitions and generic objects all share "data". Serialization failures are printed
 * to standard error rather than thrown.
 */
package dortanor.common.system.types.cmdb;

import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.mapsymbols.viewDefinitionData.ViewDefinitionData;

import com.mercury.topaz.cmdb.shared.classmodel.cmdbclass.CmdbClassDefinition;
import com.mercury.topaz.cmdb.shared.classmodel.type.typedef.CmdbTypeDef;
import com.mercury.topaz.cmdb.shared.classmodel.validlink.CmdbValidLinks;
import com.mercury.topaz.cmdb.shared.enrichment.admin.definition.EnrichmentDefinition;
import com.mercury.topaz.cmdb.shared.tql.definition.Pattern;
import com.mercury.topaz.cmdb.shared.util.ObjectSerialization;

import java.io.IOException;

public class CmdbDefinitionConverter
{

    /**
     * On IOException the stack trace is printed and the OSH is still returned, but without the
     * "pattern" attribute.
     */
    public static ObjectStateHolder patternToOSH(Pattern pattern)
        throws DortanorException
    {
        ObjectStateHolder osh = new ObjectStateHolder("converter", 6);
        try
        {
            byte patterbByte[] = ObjectSerialization.objectToBytes(false, pattern);
            osh.setAttribute(new AttributeStateHolder("pattern", patterbByte));
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
        return osh;
    }

    /**
     * Expects an OSH made by patternToOSH: the "pattern" attribute must hold a byte array,
     * otherwise the cast throws ClassCastException. If deserialization fails the error is printed
     * and null is returned, so callers must check for null.
     */
    public static Pattern oshToPattern(ObjectStateHolder osh)
        throws DortanorException
    {
        AttributeStateHolder attribute = osh.getAttribute("pattern");
        byte objectBytes[] = (byte[])attribute.getValue();
        Pattern pattern = null;
        try
        {
            pattern = (Pattern)ObjectSerialization.BytesToObject(false, objectBytes);
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
        catch(ClassNotFoundException e)
        {
            e.printStackTrace();
        }
        return pattern;
    }

    /**
     * Same scheme as patternToOSH, but the bytes go under "view"; read them back with
     * oshToViewDefinition.
     */
    public static ObjectStateHolder ViewDefinitionToOSH(ViewDefinitionData view)
        throws DortanorException
    {
        ObjectStateHolder osh = new ObjectStateHolder("converter", 6);
        try
        {
            byte viewByte[] = ObjectSerialization.objectToBytes(false, view);
            osh.setAttribute(new AttributeStateHolder("view", viewByte));
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
        return osh;
    }

    /**
     * A deserialization failure is printed and yields null, while bytes that decode to some other
     * type fail the cast with an uncaught ClassCastException.
     */
    public static ViewDefinitionData oshToViewDefinition(ObjectStateHolder osh)
        throws DortanorException
    {
        AttributeStateHolder attribute = osh.getAttribute("view");
        byte objectBytes[] = (byte[])attribute.getValue();
        ViewDefinitionData view = null;
        try
        {
            view = (ViewDefinitionData)ObjectSerialization.BytesToObject(false, objectBytes);
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
        catch(ClassNotFoundException e)
        {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Stores the serialized enrichment under "enrichment"; oshToEnrichment is the matching reader.
     */
    public static ObjectStateHolder enrichmentToOSH(EnrichmentDefinition enrichment)
        throws DortanorException
    {
        ObjectStateHolder osh = new ObjectStateHolder("converter", 6);
        try
        {
            byte patterbByte[] = ObjectSerialization.objectToBytes(false, enrichment);
            osh.setAttribute(new AttributeStateHolder("enrichment", patterbByte));
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
        return osh;
    }

    /**
     * Unlike most other readers this one declares no DortanorException; deserialization errors are
     * printed and produce null.
     */
    public static EnrichmentDefinition oshToEnrichment(ObjectStateHolder osh)
    {
        AttributeStateHolder attribute = osh.getAttribute("enrichment");
        byte objectBytes[] = (byte[])attribute.getValue();
        EnrichmentDefinition enrichment = null;
        try
        {
            enrichment = (EnrichmentDefinition)ObjectSerialization.BytesToObject(false, objectBytes);
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
        catch(ClassNotFoundException e)
        {
            e.printStackTrace();
        }
        return enrichment;
    }

    /**
     * Stores the string as is, without serialization, under "data". Because the value is a String
     * rather than bytes, read it with oshToData and not with OSHToCmdbDefinitionObject or
     * oshToObject, whose byte[] cast would throw ClassCastException.
     */
    public static ObjectStateHolder dataToOSH(String data)
        throws DortanorException
    {
        ObjectStateHolder osh = new ObjectStateHolder("converter", 6);
        osh.setAttribute(new AttributeStateHolder("data", data));
        return osh;
    }

    /**
     * Counterpart of dataToOSH: it returns the "data" attribute through getStringValue instead of
     * deserializing bytes.
     */
    public static String oshToData(ObjectStateHolder osh)
        throws DortanorException
    {
        AttributeStateHolder attribute = osh.getAttribute("data");
        String xml = attribute.getStringValue();
        return xml;
    }

    /**
     * classDefToOSH, validLinksToOSH, typeDefToOSH and objectToOSH all store bytes under the same
     * "data" key, so the stored OSH does not say which type it holds; the caller must know this
     * and cast the result of OSHToCmdbDefinitionObject or oshToObject.
     */
    public static ObjectStateHolder classDefToOSH(CmdbClassDefinition classDef)
        throws DortanorException
    {
        ObjectStateHolder osh = new ObjectStateHolder("converter", 6);
        try
        {
            byte classByte[] = ObjectSerialization.objectToBytes(false, classDef);
            osh.setAttribute(new AttributeStateHolder("data", classByte));
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
        return osh;
    }

    public static ObjectStateHolder validLinksToOSH(CmdbValidLinks validLinks)
        throws DortanorException
    {
        ObjectStateHolder osh = new ObjectStateHolder("converter", 6);
        try
        {
            byte validLinksByte[] = ObjectSerialization.objectToBytes(false, validLinks);
            osh.setAttribute(new AttributeStateHolder("data", validLinksByte));
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
        return osh;
    }

    public static ObjectStateHolder typeDefToOSH(CmdbTypeDef typeDef)
        throws DortanorException
    {
        ObjectStateHolder osh = new ObjectStateHolder("converter", 6);
        try
        {
            byte typeDefByte[] = ObjectSerialization.objectToBytes(false, typeDef);
            osh.setAttribute(new AttributeStateHolder("data", typeDefByte));
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
        return osh;
    }

    /**
     * Generic reader for the "data" byte attribute: it returns the deserialized object without a
     * cast, or null after printing the error when deserialization fails.
     */
    public static Object OSHToCmdbDefinitionObject(ObjectStateHolder osh)
    {
        Object result = null;
        AttributeStateHolder attribute = osh.getAttribute("data");
        byte objectBytes[] = (byte[])attribute.getValue();
        try
        {
            result = ObjectSerialization.BytesToObject(false, objectBytes);
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
        catch(ClassNotFoundException e)
        {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Serializes any object under "data"; if serialization throws IOException, the trace is
     * printed and the OSH comes back without the attribute.
     */
    public static ObjectStateHolder objectToOSH(Object object)
        throws DortanorException
    {
        ObjectStateHolder osh = new ObjectStateHolder("converter", 6);
        try
        {
            byte objectByte[] = ObjectSerialization.objectToBytes(false, object);
            osh.setAttribute(new AttributeStateHolder("data", objectByte));
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
        return osh;
    }

    /**
     * Gives the same result as OSHToCmdbDefinitionObject. Here the lookup and cast sit inside the
     * try, but only IOException and ClassNotFoundException are caught, so a value that is not a
     * byte array still throws ClassCastException.
     */
    public static Object oshToObject(ObjectStateHolder osh)
    {
        try
        {
            AttributeStateHolder attribute = osh.getAttribute("data");
            byte objectBytes[] = (byte[])attribute.getValue();
            return ObjectSerialization.BytesToObject(false, objectBytes);
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
        catch(ClassNotFoundException e)
        {
            e.printStackTrace();
        }
        return null;
    }
}
