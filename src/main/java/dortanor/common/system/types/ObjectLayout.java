package dortanor.common.system.types;

import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.utils.parser.XmlHelper;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import org.apache.log4j.Category;
import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * Tree of named layout elements. Nested elements may be addressed by a
 * dotted path, i.e: firstElementName.secElement.thirdElement.
 */
public class ObjectLayout implements Serializable,Cloneable
{
    static Category cat = Category.getInstance(ObjectLayout.class.getName());

    public static final String NAME_DELIM   = ".";
    public static final String WHOLE_LAYER  = "WHOLE_LAYER";
    public static final String ALL_LAYERS   = "ALL_LAYERS";
	public static final String ALL_CHILDREN = "ALL_CHILDREN";
    private String      _name               = "ROOT";
    private TreeMap     _elementTable       = null;

    /**
     * XML related strings
     */
    private static final String XML_ROOT_ELEMENT_NAME = "element";
    private static final String XML_ATTR_NAME = "name";

    /**
     * Default ctor
     */
    public ObjectLayout() {}

    /**
     * Constructor with element name only
     */
    protected ObjectLayout(String name) {
        setName(name);
    }

    /**
     * Constructor with ObjectLayout as xml string.
     * The second argument is unused; it only distinguishes this
     * constructor from the one taking an element name.
     */
    public ObjectLayout(String xmlString, Object empty)
        throws DortanorIllegalParameterException
    {
        // Uses the platform default charset to turn the string into bytes, so non-ASCII names
        // depend on that setting.
        this(new ByteArrayInputStream(xmlString.getBytes()));
    }

    /**
     * Constructor with ObjectLayout as xml element
     */
    public ObjectLayout(Element element)
        throws DortanorIllegalParameterException {
        this();
        xmlParser(element);
    }

    /**
     * Constructor with ObjectLayout InputStream
     */
    public ObjectLayout(InputStream stream)
        throws DortanorIllegalParameterException
    {
        try {
            SAXBuilder builder     = new SAXBuilder();
            // External general and parameter entities are switched off, so the parser never
            // fetches outside content named in the document.
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            Document   doc         = builder.build(stream);
            Element    element     = doc.getRootElement();
            xmlParser(element);
        }
        catch (Exception ex) {
            cat.warn("cannot create object ",ex);
            throw new DortanorIllegalParameterException(ex);
        }
    }

    /**
     * Name accessors
     */
    protected void setName(String name) {
        // A null name is stored as "", so getName never returns null.
        this._name = (null == name) ? "" : name;
    }
    public String getName() { return _name; }

    /**
     * Return child (ObjectLayout or null if not found) by
     * specified name.
     */
    public ObjectLayout get(String name) {

        if (name == null || _elementTable == null)
            return null;

        // Splits at the first delimiter and recurses, e.g. "a.b.c" looks up "a" here and then
        // "b.c" inside it.
        int delimIndex = name.indexOf(NAME_DELIM);
        if (delimIndex == -1)
            return (ObjectLayout)_elementTable.get(name);

        ObjectLayout nextLayer = get(name.substring(0,delimIndex));
        if (nextLayer == null)
            return null;

        return nextLayer.get(name.substring(delimIndex+1));
    }

    /**
     * Return all child entries for specified element.
     * Return empty collection if not such element or element
     * has no children
     */
    public Collection getAll(String name) {

        // An empty layout keeps the table null rather than empty, so every reader has to check for
        // null first.
        if (_elementTable == null)
            return (Collection)new ArrayList(0);

        // A null name returns the live values view of the table, not a copy, so changes to this
        // layout show through it.
        if (name == null)
            return _elementTable.values();

        ObjectLayout element = get(name);
        if (element == null)
            return (Collection)new ArrayList(0);

        return element.getAll(null);
    }
    public Collection getAll() { return getAll(null); }

    /**
     * Add ObjectLayout to current layout
     */
    public void add(ObjectLayout element)
    {
        if (element == null)
            return;

        if (_elementTable == null)
            _elementTable = new TreeMap();

        // Adding a name that already exists merges the new element's children into the existing
        // one instead of replacing it, recursively through add.
        if (!contains(element.getName()))
            _elementTable.put(element.getName(),element);
        else
            get(element.getName()).addAll(element.getAll());
    }

    /**
     * Add element or elements' hierarchy defined as string
     */
    public void add(String elementName) {

        if (elementName == null || elementName.length() == 0)
            return;

         // The first delimiter picks the top layer; any missing intermediate layers are created on
         // the way down, e.g. "a.b" creates "a" and then adds "b" under it.
         int delimIndex = elementName.indexOf(NAME_DELIM);

         if (delimIndex == -1) {
             add( new ObjectLayout(elementName) );

         } else {
             ObjectLayout element = get(elementName.substring(0,delimIndex));

             if (element == null) {
                 element = new ObjectLayout(elementName.substring(0,delimIndex));
                 add(element);
             }

             element.add(elementName.substring(delimIndex+1));
         }//if
    }

    /**
     * Add all elements from incoming 'collection'.
     * The 'collection' assumed to have ObjectLayout as its items
     */
    public void addAll(Collection collection) {

        if (collection == null) return;

        Iterator iter = collection.iterator();

        while (iter.hasNext()) {
            ObjectLayout element = (ObjectLayout)iter.next();
            add(element);
        }
    }

    public void clear() {
		if (_elementTable != null)
			_elementTable.clear();
		// The table is set back to null so that isEmpty and getAll keep treating the layout as
		// empty.
		_elementTable=null;
    }

    /**
     * Remove element specified by 'elementName' from current Objectlayout
     * (if 'elementName' is null - remove all children of current object)
     */
    public void remove(String elementName)
    {
        if (_elementTable == null) return;

        // A null or empty name drops every child of this layout.
        if (elementName == null || elementName.length() == 0) {
            _elementTable = null;
            return;
        }

        // The last delimiter is used, so the parent path is resolved with get and only the final
        // segment is removed from it; a missing parent is ignored.
        int delimIndex = elementName.lastIndexOf(NAME_DELIM);

        if (delimIndex == -1) {

            _elementTable.remove(elementName);
            // Restores the null-when-empty state that the other methods expect.
            if (_elementTable.isEmpty())
                _elementTable = null;
        } else {
            ObjectLayout element = get(elementName.substring(0,delimIndex));
            if(element != null) {
                element.remove(elementName.substring(delimIndex+1));
            }
        }
    }

    /**
     * Detect if object is empty (not contains elements (aka objects layers))
     */
    public boolean isEmpty()
    {
        if (_elementTable == null) return true;

        return _elementTable.isEmpty();
    }

    /**
     * Detect if layout contains 'element'
     */
    public boolean contains(String element) {
        // Dotted paths are accepted, because get resolves them.
        return (get(element) != null);
    }

    /**
     * Detect if layout contains children of 'element'
     */
    public boolean hasChildren(String element) {
        return (!getAll(element).isEmpty());
    }
    public boolean hasChildren() {
       return hasChildren(null);
    }


    /**
     * Each level is indented by four spaces and the children follow in name order, because the
     * table is a TreeMap.
     */
    protected String toString(int level)
    {
        StringBuffer string = new StringBuffer();
        StringBuffer space  = new StringBuffer();

        for (int i=0; i<level; i++)
            space.append("    ");

        string.append(space);
        string.append("[");
        string.append(getName());
        string.append("]");

        Collection coll = getAll();
        Iterator   iter = coll.iterator();

        while (iter.hasNext()) {
            string.append("\n"+
                          ((ObjectLayout)iter.next()).toString(level+1));
        }

        return string.toString();
    }

    public String toString() {
        return toString(0);
    }

    /**
     * Recursively transform the ObjectLayout object to xml element.
     */
    public Element toXml() {

        Element root = new Element(XML_ROOT_ELEMENT_NAME);

        root.setAttribute(XML_ATTR_NAME,getName());

        Collection coll = getAll();
        Iterator   iter = coll.iterator();

        while (iter.hasNext())
            root.addContent(((ObjectLayout)iter.next()).toXml());

        return root;
    }

    /**
     * Return objectLayout as xml string
     */
    public String toXmlString() {
        return XmlHelper.toXmlString(toXml());
    }

    /**
     * XML parser. Recursively transform the ObjectLayout xml element to objects.
     */
    private void xmlParser(Element element)
        throws DortanorIllegalParameterException
    {
        if (element == null)
            throw new DortanorIllegalParameterException("Elemet is null");

        // Every element in the tree, not only the root, must be named "element".
        if (!element.getName().equals(XML_ROOT_ELEMENT_NAME))
            throw new DortanorIllegalParameterException("Wrong root element name: "+
                                                       element.getName());

        Attribute nameAttr = element.getAttribute(XML_ATTR_NAME);

        if (nameAttr == null) {
            System.out.println(XmlHelper.toXmlString(element));
            throw new DortanorIllegalParameterException("Name attribute expected");
	}

        setName(nameAttr.getValue());

        // Only direct children named "element" are read; any other child content is ignored.
        // Duplicate names are merged through add.
        List childList = element.getChildren(XML_ROOT_ELEMENT_NAME);

        for (int i=0; i<childList.size(); i++)
            add(new ObjectLayout((Element)childList.get(i)));
    }

    /**
     * ObjectLayouts Iterator
     */
    public Iterator iterator()
    {
        HashSet set   = new HashSet();
        Collection coll = getAll();
        Iterator   iter = coll.iterator();

        while (iter.hasNext()) {
            ObjectLayout element = (ObjectLayout)iter.next();
            element.addToSet("",set);
        }

        return set.iterator();
    }

    /**
     * Add fully qualified name of fully resolved layout to set
     */
    private void addToSet(String buffer, HashSet set)
    {
        String name = buffer + getName();

        // Only leaves are collected; inner nodes show up only as prefixes of their leaves' paths.
        if (!hasChildren())
            set.add(name);
        else {
            Collection coll = getAll();
            Iterator   iter = coll.iterator();

            while (iter.hasNext()) {
                ObjectLayout element = (ObjectLayout)iter.next();
                element.addToSet(name+NAME_DELIM,set);
            }
        }
    }

	/**
	* Clone current ObjectLayout object
	*/
	public Object clone()
	{
		// A deep copy: each child is cloned in turn, so the copy shares no nodes with this layout.
		ObjectLayout cloned = new ObjectLayout( this.getName() );
		Iterator iter = this.getAll().iterator();
		while ( iter.hasNext() ) {
			cloned.add( (ObjectLayout)((ObjectLayout)iter.next()).clone() );
		}
		return cloned;
	}
}
