package dortanor.common.system.knowledgebase.vectors;

import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.system.knowledgebase.ValidLink;
import dortanor.common.system.knowledgebase.xml.BaseParser;
import dortanor.common.system.types.vectors.BaseVector;
import dortanor.common.utils.xml.XmlHelper;

import java.io.InputStream;
import java.io.Serializable;
import java.util.Iterator;

import org.apache.log4j.Category;

/**
 * Class for vector of valid links
 * 
 */
public class ValidLinkVector extends BaseVector
    implements Serializable {

    /**
     * Logger obtained from the Class object rather than the class name.
     */
    static Category cat =
        Category.getInstance(ValidLinkVector.class);

    /**
     * Root element name wrapped around the serialized links.
     */
    public static final String XML_ROOT = "VALID_LINKS";

   
    /**
     * Add a valid link to the Vector.
     * 
     * @param x
     *            valid link to be added to the vector .
     */
    public void add(ValidLink x) {
        super.add(x);
    }

    /**
     * Add a valid link to the Vector at the given position.
     * 
     * @param index
     *            the position in the vector where to add the object. .
     * @param x
     *            valid link to be added to the vector .
     */
    public void add(int index, ValidLink x) {
        super.add(index, x);
    }

    /**
     * Add multiple valid links to the vector
     * 
     * @param x
     *            vector of valid links to be added the vector .
     */
    public void addAll(ValidLinkVector x) {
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
    public ValidLink set(int index, ValidLink x) {
        // The cast relies on every stored element being a ValidLink.
        return (ValidLink) super.setBase(index, x);
    }

    /**
     * Remove the element at the given position and return it. 
     * 
     * @param index
     *            the position in the vector of the element to be removed. .
     */
    public ValidLink remove(int index) {
        // Returns the removed element cast to ValidLink.
        return (ValidLink) super.removeBase(index);
    }

    /**
     * Remove the given element from the vector.
     * 
     * @param x
     *            the element to be removed.
     * @return true if the element existed in the vector, false otherwise
     */
    public boolean remove(ValidLink x) {
        return super.removeBase(x);
    }

    /**
     * Tests whether the vector contains the given element.
     * 
     */
    public boolean contains(ValidLink x) {
        return super.contains(x);
    }

    /**
     * Return the index of the element in the vector.
     * 
     */
    public int indexOf(ValidLink x) {
        return super.indexOf(x);
    }

    /**
     * Returns the element of the vector at the given position.
     * @param index
     *            position in the vector of the desired element.
     */
    public ValidLink get(int index) {
        return(ValidLink) super.getBase(index);
    }

    /**
     * Appends each link's XML between the root tags in iteration order. An empty vector gives only
     * the tags.
     */
    public String toXmlString() {
        StringBuffer xml = new StringBuffer(XmlHelper.openElement(XML_ROOT));

        Iterator ite = super.values().iterator();
        while (ite.hasNext())
            xml.append(((ValidLink) ite.next()).toXmlString());

        xml.append(XmlHelper.closeElement(XML_ROOT));
        return xml.toString();
    }

    /**
     * Parse the given xml stream and return a new ValidLinkVector object
     * 
     * @throws DortanorIllegalParameterException
     */
    public static ValidLinkVector parseXml(InputStream source, boolean zipped)
        throws DortanorIllegalParameterException {
        // The cast throws ClassCastException if the parsed root is not a ValidLinkVector. The same
        // rule applies to every overload below.
        return (ValidLinkVector) BaseParser.parseXml(source, zipped);
    }

    /**
     * Parse the given xml stream and return a new ValidLinkVector object
     * 
     * @throws DortanorIllegalParameterException
     */
    public static ValidLinkVector parseXml(InputStream source)
        throws DortanorIllegalParameterException {
        return (ValidLinkVector) BaseParser.parseXml(source);
    }
    
    /**
     * Parse the given xml string and return a new ValidLinkVector object
     * 
     * @throws DortanorIllegalParameterException
     */
    public static ValidLinkVector parseXml(String source, boolean zipped)
            throws DortanorIllegalParameterException {
        return (ValidLinkVector) BaseParser.parseXml(source, zipped);
    }

    /**
     * Parse the given xml string and return a new ValidLinkVector object
     * 
     * @throws DortanorIllegalParameterException
     */
    public static ValidLinkVector parseXml(String source)
            throws DortanorIllegalParameterException {
            return (ValidLinkVector) BaseParser.parseXml(source);
    }
}
