package dortanor.common.system.knowledgebase.vectors;

import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.system.knowledgebase.TypeDef;
import dortanor.common.system.knowledgebase.xml.BaseParser;
import dortanor.common.system.types.vectors.BaseVector;
import dortanor.common.system.types.vectors.StringVector;
import dortanor.common.utils.xml.XmlHelper;

import java.io.InputStream;
import java.io.Serializable;
import java.util.Iterator;

import org.apache.log4j.Category;

/**
 * Class for vector of TypeDef
 * 
 */
public class TypeDefVector extends BaseVector
    implements Serializable {

    static Category cat =
        Category.getInstance(TypeDefVector.class.getName());

    /**
     * Root element name used by toXmlString for this vector.
     */
    public static final String XML_ROOT = "TYPE_VECTOR";

    /**
     * Empty Default constructor
     */
    public TypeDefVector() {
        super();
    }

    /**
     * Construct an TypeDefVector from an array of TypeDef objects
     * 
     * @param array
     *            array from which the vector will be built.
     */
    public TypeDefVector(TypeDef[] array) {
        super(array);
    }

    /**
     * Add an TypeDef object to the Vector.
     * 
     * @param x
     *            object to be added to the vector .
     */
    public void add(TypeDef x) {
        super.add(x);
    }

    /**
     * Add an TypeDef object to the Vector at the given position.
     * 
     * @param index
     *            the position in the vector where to add the object. .
     * @param x
     *            object to be added to the vector .
     */
    public void add(int index, TypeDef x) {
        super.add(index, x);
    }

    /**
     * Add multiple objects to the vector
     * 
     * @param x
     *            vector of type definitions to be added the vector .
     */
    public void addAll(TypeDefVector x) {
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
    public TypeDef set(int index, TypeDef x) {
        // The cast relies on every stored element being a TypeDef.
        return (TypeDef) super.setBase(index, x);
    }

    /**
     * Remove the element at the given position and return it. 
     * 
     * @param index
     *            the position in the vector of the element to be removed. .
     */
    public TypeDef remove(int index) {
        return (TypeDef) super.removeBase(index);
    }

    /**
     * Remove the given element from the vector.
     * 
     * @param x
     *            the element to be removed.
     * @return true if the element existed in the vector, false otherwise
     */
    public boolean remove(TypeDef x) {
        return super.removeBase(x);
    }

    /**
     * Tests whether the vector contains the given element.
     * 
     */
    public boolean contains(TypeDef x) {
        return super.contains(x);
    }

    /**
     * Return the index of the element in the vector.
     * 
     */
    public int indexOf(TypeDef x) {
        return super.indexOf(x);
    }

    /**
     * Returns the element of the vector at the given position.
     * @param index
     *            position in the vector of the desired element.
     */
    public TypeDef get(int index) {
        return (TypeDef) super.getBase(index);
    }

    /**
     * Returns the element of the vector that equals the given name.
     * @param name
     *            name of the desired element.
     */
    public TypeDef get(String name) {
        // Linear scan returning the first element for which equals(name) is true.
        Iterator ite = values().iterator();
        while (ite.hasNext()) {
            TypeDef td = (TypeDef) ite.next();
            if (td.equals(name)) {
                return td;
            }
        }
        // Returns null when no element matches.
        return null;
    }

    /**
     * Returns the a vector of the type names of this TypeDefVector.
     */
    public StringVector getAttributeNameVector() {
        // Collects type names in vector order, one per element, with duplicates kept.
        StringVector names = new StringVector();

        for (int i = 0; i < super.size(); i++) {
            TypeDef mi = get(i);
            names.add(mi.getName());
        }
        return names;
    }

    /**
     * Each type's XML goes between the root tags in iteration order. Empty input yields only the
     * root tags.
     */
    public String toXmlString() {
        StringBuffer xml = new StringBuffer(XmlHelper.openElement(XML_ROOT));

        Iterator ite = super.values().iterator();
        while (ite.hasNext())
            xml.append(((TypeDef) ite.next()).toXmlString());

        xml.append(XmlHelper.closeElement(XML_ROOT));
        return xml.toString();
    }

    /**
     * Parse the given xml stream and return a new TypeDefVector object
     * 
     * @throws DortanorIllegalParameterException
     */
    public static TypeDefVector parseXml(InputStream source, boolean zipped)
        throws DortanorIllegalParameterException {
        // The cast throws ClassCastException if the parsed root maps to a different type. The same
        // holds for the other overloads.
        return (TypeDefVector) BaseParser.parseXml(source, zipped);
    }

    /**
     * Parse the given xml stream and return a new TypeDefVector object
     * 
     * @throws DortanorIllegalParameterException
     */
    public static TypeDefVector parseXml(InputStream source)
        throws DortanorIllegalParameterException {
        return (TypeDefVector) BaseParser.parseXml(source);
    }

    /**
     * Parse the given xml string and return a new TypeDefVector object
     * 
     * @throws DortanorIllegalParameterException
     */
    public static TypeDefVector parseXml(String source, boolean zipped)
            throws DortanorIllegalParameterException {
        return (TypeDefVector) BaseParser.parseXml(source, zipped);
    }

    /**
     * Parse the given xml string and return a new TypeDefVector object
     * 
     * @throws DortanorIllegalParameterException
     */
    public static TypeDefVector parseXml(String source)
            throws DortanorIllegalParameterException {
            return (TypeDefVector) BaseParser.parseXml(source);
    }
}
