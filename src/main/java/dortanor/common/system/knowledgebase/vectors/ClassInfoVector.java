package dortanor.common.system.knowledgebase.vectors;

import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.system.knowledgebase.ClassInfo;
import dortanor.common.system.knowledgebase.xml.BaseParser;
import dortanor.common.system.types.vectors.BaseVector;
import dortanor.common.utils.xml.XmlHelper;

import java.io.InputStream;
import java.io.Serializable;
import java.util.Iterator;

/**
 * Class for vector of ClassInfo
 * 
 */
public class ClassInfoVector extends BaseVector
    implements Serializable {

    /**
     * Root element name wrapped around the serialized classes in toXmlString.
     */
    public static final String XML_ROOT = "CLASS_VECTOR";

    /**
     * Empty Default constructor
     */
    public ClassInfoVector() {
        super();
    }

    /**
     * Add an ClassInfo object to the Vector.
     * 
     * @param x
     *            object to be added to the vector .
     */
    public void add(ClassInfo x) {
        super.add(x);
    }

    /**
     * Add an ClassInfo object to the Vector at the given position.
     * 
     * @param index
     *            the position in the vector where to add the object. .
     * @param x
     *            object to be added to the vector .
     */
    public void add(int index, ClassInfo x) {
        super.add(index, x);
    }

    /**
     * Add multiple objects to the vector
     * 
     * @param x
     *            vector of classes to be added the vector .
     */
    public void addAll(ClassInfoVector x) {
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
    public ClassInfo set(int index, ClassInfo x) {
        // The cast relies on every stored element being a ClassInfo.
        return (ClassInfo) super.setBase(index, x);
    }

    /**
     * Remove the element at the given position and return it. 
     * 
     * @param index
     *            the position in the vector of the element to be removed. .
     */
    public ClassInfo remove(int index) {
        // Returns the removed element cast to ClassInfo. The base class decides what happens on a
        // bad index.
        return (ClassInfo) super.removeBase(index);
    }

    /**
     * Remove the given element from the vector.
     * 
     * @param x
     *            the element to be removed.
     * @return true if the element existed in the vector, false otherwise
     */
    public boolean remove(ClassInfo x) {
        return super.removeBase(x);
    }

    /**
     * Tests whether the vector contains the given element.
     * 
     */
    public boolean contains(ClassInfo x) {
        return super.contains(x);
    }

    /**
     * Return the index of the element in the vector.
     * 
     */
    public int indexOf(ClassInfo x) {
        return super.indexOf(x);
    }

    /**
     * Returns the element of the vector at the given position.
     * @param index
     *            position in the vector of the desired element.
     */
    public ClassInfo get(int index) {
        return (ClassInfo) super.getBase(index);
    }

    /**
     * Each element's XML is appended between the root tags in iteration order. An empty vector
     * produces just the two tags.
     */
    public String toXmlString() {
        StringBuffer xml = new StringBuffer(XmlHelper.openElement(XML_ROOT));

        Iterator ite = super.values().iterator();
        while (ite.hasNext())
            xml.append(((ClassInfo) ite.next()).toXmlString());

        xml.append(XmlHelper.closeElement(XML_ROOT));
        return xml.toString();
    }

    /**
     * Parse the given xml stream and return a new ClassInfoVector object
     * 
     * @throws DortanorIllegalParameterException
     */
    public static ClassInfoVector parseXml(InputStream source, boolean zipped)
        throws DortanorIllegalParameterException {
        // The parser builds the object from the document's root element. If that is not a
        // ClassInfoVector, this cast throws ClassCastException.
        return (ClassInfoVector) BaseParser.parseXml(source, zipped);
    }

    /**
     * Parse the given xml stream and return a new ClassInfoVector object
     * 
     * @throws DortanorIllegalParameterException
     */
    public static ClassInfoVector parseXml(InputStream source)
        throws DortanorIllegalParameterException {
        // Same cast rule as the zipped overload.
        return (ClassInfoVector) BaseParser.parseXml(source);
    }
    
    /**
     * Parse the given xml string and return a new ClassInfoVector object
     * 
     * @throws DortanorIllegalParameterException
     */
    public static ClassInfoVector parseXml(String source, boolean zipped)
            throws DortanorIllegalParameterException {
        return (ClassInfoVector) BaseParser.parseXml(source, zipped);
    }

    /**
     * Parse the given xml string and return a new ClassInfoVector object
     * 
     * @throws DortanorIllegalParameterException
     */
    public static ClassInfoVector parseXml(String source)
            throws DortanorIllegalParameterException {
            return (ClassInfoVector) BaseParser.parseXml(source);
    }
}
