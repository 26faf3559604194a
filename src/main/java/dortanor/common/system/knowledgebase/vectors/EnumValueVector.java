package dortanor.common.system.knowledgebase.vectors;

import dortanor.common.system.knowledgebase.EnumValue;
import dortanor.common.system.types.vectors.BaseVector;
import dortanor.common.utils.xml.XmlHelper;

import java.io.Serializable;
import java.util.Iterator;

import org.apache.log4j.Category;

/**
 * Class for vector of Enum values
 * 
 */
public class EnumValueVector extends BaseVector
    implements Serializable {

    static Category cat =
        Category.getInstance(EnumValueVector.class.getName());

    /**
     * Root element name used by toXmlString for this vector.
     */
    public static final String XML_ROOT = "ENUM_VECTOR";

    /**
     * Empty Default constructor
     */
    public EnumValueVector() {
        super();
    }

    /**
     * Construct an EnumValueVector from an array of EnumValue objects
     * 
     * @param array
     *            array from which the vector will be built.
     */
    public EnumValueVector(EnumValue[] array) {
        super(array);
    }

    /**
     * Add an EnumValue object to the Vector.
     * 
     * @param x
     *            object to be added to the vector .
     */
    public void add(EnumValue x) {
        super.add(x);
    }

    /**
     * Add an EnumValue object to the Vector at the given position.
     * 
     * @param index
     *            the position in the vector where to add the object. .
     * @param x
     *            object to be added to the vector .
     */
    public void add(int index, EnumValue x) {
        super.add(index, x);
    }

    /**
     * Add multiple objects to the vector
     * 
     * @param x
     *            vector of enum values to be added the vector .
     */
    public void addAll(EnumValueVector x) {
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
    public EnumValue set(int index, EnumValue x) {
        // The cast holds only while every stored element is an EnumValue.
        return (EnumValue) super.setBase(index, x);
    }

    /**
     * Remove the element at the given position and return it. 
     * 
     * @param index
     *            the position in the vector of the element to be removed. .
     */
    public EnumValue remove(int index) {
        return (EnumValue) super.removeBase(index);
    }

    /**
     * Remove the given element from the vector.
     * 
     * @param x
     *            the element to be removed.
     * @return true if the element existed in the vector, false otherwise
     */
    public boolean remove(EnumValue x) {
        return super.removeBase(x);
    }

    /**
     * Tests whether the vector contains the given element.
     * 
     */
    public boolean contains(EnumValue x) {
        return super.contains(x);
    }

    /**
     * Return the index of the element in the vector.
     * 
     */
    public int indexOf(EnumValue x) {
        return super.indexOf(x);
    }

    /**
     * Returns the element of the vector at the given position.
     * @param index
     *            position in the vector of the desired element.
     */
    public EnumValue get(int index) {
        return (EnumValue) super.getBase(index);
    }

    /**
     * Returns the element of the vector that equals the given name.
     * @param name
     *            name of the desired element.
     */
    public EnumValue get(String name) {
        // Linear scan in vector order that returns the first element for which equals(name) is
        // true.
        Iterator ite = values().iterator();
        while (ite.hasNext()) {
            EnumValue ev = (EnumValue) ite.next();
            if (ev.equals(name)) {
                return ev;
            }
        }
        // Returns null when nothing matches.
        return null;
    }

    /**
     * Writes each value's XML between the root tags in order. Empty input gives only the root
     * tags.
     */
    public String toXmlString() {
        StringBuffer xml = new StringBuffer(XmlHelper.openElement(XML_ROOT));

        Iterator ite = super.values().iterator();
        while (ite.hasNext())
            xml.append(((EnumValue) ite.next()).toXmlString());

        xml.append(XmlHelper.closeElement(XML_ROOT));
        return xml.toString();
    }
}
