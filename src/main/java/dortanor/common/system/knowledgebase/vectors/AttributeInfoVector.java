package dortanor.common.system.knowledgebase.vectors;

import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.system.knowledgebase.AttributeInfo;
import dortanor.common.system.knowledgebase.xml.BaseParser;
import dortanor.common.system.types.vectors.BaseVector;
import dortanor.common.system.types.vectors.StringVector;
import dortanor.common.utils.xml.XmlHelper;

import java.io.InputStream;
import java.io.Serializable;
import java.util.Iterator;

import org.apache.log4j.Category;

/**
 * Class for vector of attributes
 * 
 */
public class AttributeInfoVector extends BaseVector
    implements Serializable {

    /**
     * Logger for this class.
     */
    static Category cat =
        Category.getInstance(AttributeInfoVector.class.getName());

    /**
     * Root element name wrapped around the serialized attributes in toXmlString. The parser is
     * expected to map it back to this class.
     */
    public static final String XML_ROOT = "ATTRIBUTE_VECTOR";

    /**
     * Empty Default constructor
     */
    public AttributeInfoVector() {
        super();
    }

    /**
     * Construct an AttributeInfoVector from an array of AttributeInfo objects
     * 
     * @param array
     *            array from which the vector will be built.
     */
    public AttributeInfoVector(AttributeInfo[] array) {
        super(array);
    }

    /**
     * Add an AttributeInfo object to the Vector.
     * 
     * @param x
     *            object to be added to the vector .
     */
    public void add(AttributeInfo x) {
        super.add(x);
    }

    /**
     * Add an AttributeInfo object to the Vector at the given position.
     * 
     * @param index
     *            the position in the vector where to add the object. .
     * @param x
     *            object to be added to the vector .
     */
    public void add(int index, AttributeInfo x) {
        super.add(index, x);
    }

    /**
     * Add multiple objects to the vector
     * 
     * @param x
     *            vector of attributes to be added the vector .
     */
    public void addAll(AttributeInfoVector x) {
        super.addAll(x);
    }

    /**
     * Set the value of the element at the given position and return the
     * previous element.
     * 
     * @param index
     *            the position in the vector of the element to be set. .
     * @param x
     *            the new element to be set. .
     */
    public AttributeInfo set(int index, AttributeInfo x) {
        // The cast is safe only while every element stored through this class's methods is an
        // AttributeInfo.
        return (AttributeInfo) super.setBase(index, x);
    }

    /**
     * Remove the element at the given position and return it. 
     * 
     * @param index
     *            the position in the vector of the element to be removed. .
     */
    public AttributeInfo remove(int index) {
        return (AttributeInfo) super.removeBase(index);
    }

    /**
     * Remove the given element from the vector.
     * 
     * @param x
     *            the element to be removed.
     * @return true if the element existed in the vector, false otherwise
     */
    public boolean remove(AttributeInfo x) {
        return super.removeBase(x);
    }

    /**
     * Tests whether the vector contains the given element.
     * 
     */
    public boolean contains(AttributeInfo x) {
        return super.contains(x);
    }

    /**
     * Return the index of the element in the vector.
     * 
     */
    public int indexOf(AttributeInfo x) {
        return super.indexOf(x);
    }

    /**
     * Returns the element of the vector at the given position.
     * @param index
     *            position in the vector of the desired element.
     */
    public AttributeInfo get(int index) {
        return (AttributeInfo) super.getBase(index);
    }

    /**
     * Returns the element of the vector with the requested name.
     * @param name
     *            name of the desired element.
     */
    public AttributeInfo get(String name) {
        // Linear scan in vector order. The first element whose name matches wins, so duplicate
        // names hide later entries.
        Iterator ite = values().iterator();
        while (ite.hasNext()) {
            AttributeInfo ai = (AttributeInfo) ite.next();
            // The element's name is the receiver, so an element with a null name throws
            // NullPointerException. A null argument never matches and the method returns null.
            if (ai.getName().equals(name)) {
                return ai;
            }
        }
        // Returns null when no element matches, so callers must check the result before use.
        return null;
    }

    /**
     * Returns the a vector of the attribute names of this AttributeInfoVector.
     */
    public StringVector getAttributeNameVector() {
        StringVector names = new StringVector();

        // Result keeps vector order and keeps duplicate names, one entry per element.
        for (int i = 0; i < super.size(); i++) {
            AttributeInfo ai = get(i);
            names.add(ai.getName());
        }
        return names;
    }

    /**
     * Concatenates each element's own XML inside the root element, in iteration order. An empty
     * vector yields only the open and close tags.
     */
    public String toXmlString() {
        StringBuffer xml = new StringBuffer(XmlHelper.openElement(XML_ROOT));

        Iterator ite = super.values().iterator();
        while (ite.hasNext())
            xml.append(((AttributeInfo) ite.next()).toXmlString());

        xml.append(XmlHelper.closeElement(XML_ROOT));
        return xml.toString();
    }

    /**
     * Parse the given xml stream and return a new AttributeInfoVector object
     * 
     * @throws DortanorIllegalParameterException
     */
    public static AttributeInfoVector parseXml(InputStream source,
        boolean zipped) throws DortanorIllegalParameterException {
        // The cast throws ClassCastException if the parsed root maps to another type. The same
        // holds for every parseXml overload.
        return (AttributeInfoVector) BaseParser.parseXml(source, zipped);
    }

    /**
     * Parse the given xml stream and return a new AttributeInfoVector object
     * 
     * @throws DortanorIllegalParameterException
     */
    public static AttributeInfoVector parseXml(InputStream source)
        throws DortanorIllegalParameterException {
        return (AttributeInfoVector) BaseParser.parseXml(source);
    }

    /**
     * Parse the given xml string and return a new AttributeInfoVector object
     * 
     * @throws DortanorIllegalParameterException
     */
    public static AttributeInfoVector parseXml(String source, boolean zipped)
            throws DortanorIllegalParameterException {
        return (AttributeInfoVector) BaseParser.parseXml(source, zipped);
    }

    /**
     * Parse the given xml string and return a new AttributeInfoVector object
     * 
     * @throws DortanorIllegalParameterException
     */
    public static AttributeInfoVector parseXml(String source)
            throws DortanorIllegalParameterException {
            return (AttributeInfoVector) BaseParser.parseXml(source);
    }
}
