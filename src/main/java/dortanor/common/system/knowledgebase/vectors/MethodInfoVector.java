package dortanor.common.system.knowledgebase.vectors;

import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.system.knowledgebase.MethodInfo;
import dortanor.common.system.knowledgebase.xml.BaseParser;
import dortanor.common.system.types.vectors.BaseVector;
import dortanor.common.system.types.vectors.StringVector;
import dortanor.common.utils.xml.XmlHelper;

import java.io.InputStream;
import java.io.Serializable;
import java.util.Iterator;

import org.apache.log4j.Category;

/**
 * Class for vector of methods
 * 
 */
public class MethodInfoVector extends BaseVector
    implements Serializable {

    static Category cat =
        Category.getInstance(MethodInfoVector.class.getName());

    /**
     * Root element name used by toXmlString and expected by the parser for this vector.
     */
    public static final String XML_ROOT = "METHOD_VECTOR";

    /**
     * Empty Default constructor
     */
    public MethodInfoVector() {
        super();
    }

    /**
     * Construct an MethodInfoVector from an array of MethodInfo objects
     * 
     * @param array
     *            array from which the vector will be built.
     */
    public MethodInfoVector(MethodInfo[] array) {
        super(array);
    }

    /**
     * Add an MethodInfo object to the Vector.
     * 
     * @param x
     *            object to be added to the vector .
     */
    public void add(MethodInfo x) {
        super.add(x);
    }

    /**
     * Add an MethodInfo object to the Vector at the given position.
     * 
     * @param index
     *            the position in the vector where to add the object. .
     * @param x
     *            object to be added to the vector .
     */
    public void add(int index, MethodInfo x) {
        super.add(index, x);
    }

    /**
     * Add multiple objects to the vector
     * 
     * @param x
     *            vector of methods to be added the vector .
     */
    public void addAll(MethodInfoVector x) {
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
    public MethodInfo set(int index, MethodInfo x) {
        // The cast relies on every stored element being a MethodInfo.
        return (MethodInfo) super.setBase(index, x);
    }

    /**
     * Remove the element at the given position and return it. 
     * 
     * @param index
     *            the position in the vector of the element to be removed. .
     */
    public MethodInfo remove(int index) {
        return (MethodInfo) super.removeBase(index);
    }

    /**
     * Remove the given element from the vector.
     * 
     * @param x
     *            the element to be removed.
     * @return true if the element existed in the vector, false otherwise
     */
    public boolean remove(MethodInfo x) {
        return super.removeBase(x);
    }

    /**
     * Tests whether the vector contains the given element.
     * 
     */
    public boolean contains(MethodInfo x) {
        return super.contains(x);
    }

    /**
     * Return the index of the element in the vector.
     * 
     */
    public int indexOf(MethodInfo x) {
        return super.indexOf(x);
    }

    /**
     * Returns the element of the vector at the given position.
     * @param index
     *            position in the vector of the desired element.
     */
    public MethodInfo get(int index) {
        return (MethodInfo) super.getBase(index);
    }

    /**
     * Returns the element of the vector that equals the given name.
     * @param name
     *            name of the desired element.
     */
    public MethodInfo get(String name) {
        // Linear scan returning the first element for which equals(name) is true, in vector order.
        Iterator ite = values().iterator();
        while (ite.hasNext()) {
            MethodInfo m = (MethodInfo) ite.next();
            if (m.equals(name)) {
                return m;
            }
        }
        // Returns null when no element matches.
        return null;
    }

    /**
     * Returns the a vector of the method names of this MethodInfoVector.
     */
    public StringVector getAttributeNameVector() {
        // Collects method names in vector order and keeps duplicates.
        StringVector names = new StringVector();

        for (int i = 0; i < super.size(); i++) {
            MethodInfo mi = get(i);
            // An element whose getName returns null adds that null to the result.
            names.add(mi.getName());
        }
        return names;
    }

    /**
     * Appends each method's XML between the root tags in iteration order. An empty vector yields
     * only the tags.
     */
    public String toXmlString() {
        StringBuffer xml = new StringBuffer(XmlHelper.openElement(XML_ROOT));

        Iterator ite = super.values().iterator();
        while (ite.hasNext())
            xml.append(((MethodInfo) ite.next()).toXmlString());

        xml.append(XmlHelper.closeElement(XML_ROOT));
        return xml.toString();
    }

    /**
     * Parse the given xml stream and return a new MethodInfoVector object
     * 
     * @throws DortanorIllegalParameterException
     */
    public static MethodInfoVector parseXml(InputStream source, boolean zipped)
        throws DortanorIllegalParameterException {
        // The cast throws ClassCastException if the parsed root is not a MethodInfoVector. This
        // applies to every overload below.
        return (MethodInfoVector) BaseParser.parseXml(source, zipped);
    }

    /**
     * Parse the given xml stream and return a new MethodInfoVector object
     * 
     * @throws DortanorIllegalParameterException
     */
    public static MethodInfoVector parseXml(InputStream source)
        throws DortanorIllegalParameterException {
        return (MethodInfoVector) BaseParser.parseXml(source);
    }

    /**
     * Parse the given xml string and return a new MethodInfoVector object
     * 
     * @throws DortanorIllegalParameterException
     */
    public static MethodInfoVector parseXml(String source, boolean zipped)
            throws DortanorIllegalParameterException {
        return (MethodInfoVector) BaseParser.parseXml(source, zipped);
    }

    /**
     * Parse the given xml string and return a new MethodInfoVector object
     * 
     * @throws DortanorIllegalParameterException
     */
    public static MethodInfoVector parseXml(String source)
            throws DortanorIllegalParameterException {
            return (MethodInfoVector) BaseParser.parseXml(source);
    }
}
