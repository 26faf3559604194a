/*
 * Holds the state of one model object: an optional id that is either a CmdbObjectID or a
 * CmdbLinkID, a class name, a subsystem number, an optional container name and a table of named
 * AttributeStateHolder values, some of which hold nested ObjectStateHolder instances or vectors of
 * them. Instances are built by the constructors, from a JDOM element through xmlParser, or from
 * XML text through BaseParser, and are written back by toXml, toXmlString and toZip using the same
 * element and attribute names. Dotted attribute names are resolved by walking into nested holders,
 * in getAttribute for reads and setAttributeParsed for writes. Recursive walkers such as getTopo,
 * toObjectStateHolderVector and resetId follow the non-primitive attributes down the tree.
 * Equality, hashing and ordering use the id first and only fall back to class, attributes or an
 * optional comparator when an id is missing.
 */
package dortanor.common.system.types;

import dortanor.common.system.defines.DortanorComparator;
import dortanor.common.system.defines.DortanorTypes;
import dortanor.common.system.defines.SystemParameters;
import dortanor.common.system.exceptions.DortanorDataException;
import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.system.types.vectors.BooleanVector;
import dortanor.common.system.types.vectors.DateVector;
import dortanor.common.system.types.vectors.DoubleVector;
import dortanor.common.system.types.vectors.IntegerVector;
import dortanor.common.system.types.vectors.LongVector;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.common.system.types.vectors.StringVector;
import dortanor.common.utils.IDataToXml;
import dortanor.common.utils.parser.AttributeNameParser;
import dortanor.common.utils.parser.XmlHelper;
import dortanor.common.utils.xml.BaseParser;
import dortanor.common.utils.zip.Zipper;

import com.mercury.topaz.cmdb.shared.model.link.id.CmdbLinkID;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Category;
import org.jdom.Attribute;
import org.jdom.DataConversionException;
import org.jdom.Element;

/**
 * Can be created without id.
 */
public class ObjectStateHolder implements Serializable, Cloneable, Comparable, IDataToXml {

    /**
     * The class object is resolved once through classForName and cached in objectStateHolderClass,
     * so the logger category is named after the fully qualified class name.
     */
    static Category cat = Category.getInstance((ObjectStateHolder.objectStateHolderClass == null ? (ObjectStateHolder.objectStateHolderClass = classForName("dortanor.common.system.types.ObjectStateHolder")) : ObjectStateHolder.objectStateHolderClass).getName());

    public final static String NAME_DELIM = ".";

    public final static int ID_UNKNOWN = -1;

    final public static CmdbObjectID CMDB_ID_UNKNOWN = CmdbObjectID.Factory.restoreObjectID("c4c7c7b199d52b41c596dc0c5c0d7c6d");

    /**
     * Pseudo-attribute name that getAttribute answers with the object class when no real attribute
     * of that name is stored.
     */
    public final static String ATTR_CLASS = "^^obj_class^^";

    /**
     * Pseudo-attribute name that getAttribute answers with the raw id value when no real attribute
     * of that name is stored.
     */
    public final static String ATTR_ID = "root_id";

    /**
     * Holds a CmdbObjectID, a CmdbLinkID or null; cmdbIdType names which one and is written to XML
     * next to it.
     */
    private Object cmdbId = null;

    /**
     * Either "CmdbObjectID" or "CmdbLinkID" when an id is set; setCmdbId clears it together with a
     * null id.
     */
    private String cmdbIdType = null;

    /**
     * Interned by setObjectClass; defaults to "none" when no class is given.
     */
    private String _class = "none";

    private int _subSystem = 0;

    /**
     * Keyed by attribute name, so storing an attribute with an existing name replaces the earlier
     * one.
     */
    private Map _attributeTable = new Hashtable(0);

    /**
     * Set to true only by setAttributeParsed when it stores an undotted non-primitive attribute;
     * no method here resets it.
     */
    private boolean _isContainer = false;

    private String containerName = null;

    /**
     * Only consulted by equals and hashCode when no id is set; being transient, it is not kept
     * through serialization.
     */
    transient private DortanorComparator comparator = null;

    public static final String XML_ROOT_ELEMENT_NAME = "object";

    public static final String XML_ATTR_ID = "id";
    public static final String XML_ATTR_ID_TYPE = "id_type";
    public static final String XML_ATTR_CLASS = "class";
    public static final String XML_ATTR_SUBSYSTEM = "subsystem";
    public static final String XML_ATTR_CONTAINER = "container_name";

    public ObjectStateHolder() { }

    public ObjectStateHolder(String _class, int _subSystem, CmdbObjectID cmdbId, Collection _attributeTable) {
        // The type tag is fixed here to match the id class, so getCmdbObjectId can later recognise
        // the stored id.
        init(_class, _subSystem, cmdbId, "CmdbObjectID", _attributeTable);
    }

    public ObjectStateHolder(String _class, int _subSystem, CmdbLinkID cmdbId, Collection _attributeTable) {
        init(_class, _subSystem, cmdbId, "CmdbLinkID", _attributeTable);
    }

    private void init(String _class, int _subSystem, Object cmdbId, String cmdbIdType, Collection _attributeTable) {
        // A null class leaves the "none" default in place instead of storing null.
        if (_class != null) setObjectClass(_class);
        setSubSystem(_subSystem);
        this.cmdbId = cmdbId;
        this.cmdbIdType = cmdbIdType;
        // Attributes are added last, after class, subsystem and id are set; entries that fail are
        // logged and skipped by setAttributeAll.
        if (_attributeTable != null) setAttributeAll(_attributeTable);
    }

    public ObjectStateHolder(String _class, int _subSystem, Collection _attributeTable) {
        init(_class, _subSystem, null, null, _attributeTable);
    }

    public ObjectStateHolder(String _class, int _subSystem, CmdbObjectID cmdbId) {
        this(_class, _subSystem, cmdbId, null);
    }

    public ObjectStateHolder(String _class, int _subSystem, CmdbLinkID cmdbId) {
        this(_class, _subSystem, cmdbId, null);
    }

    public ObjectStateHolder(String _class, int _subSystem) {
        init(_class, _subSystem, null, null, null);
    }

    /**
     * @param    cmdbIdtype  12 restores an object id, any other value a link id
     */
    public ObjectStateHolder(String _class, int _subSystem, String cmdbId, int cmdbIdtype) {
        // The tag string passed to init follows the same choice, so the stored id and its type tag
        // agree.
        if (12 == cmdbIdtype) init(_class, _subSystem, CmdbObjectID.Factory.restoreObjectID(cmdbId), "CmdbObjectID", null);
        else init(_class, _subSystem, CmdbLinkID.Factory.restoreLinkID(cmdbId), "CmdbLinkID", null);
    }

    public ObjectStateHolder(Element e) throws DortanorIllegalParameterException {
        xmlParser(e);
    }

    private void xmlParser(Element e) throws DortanorIllegalParameterException {
        Attribute attr = null;

        // Validation order: the element must exist and be named "object" before any attribute is
        // read.
        if (e == null) { throw new DortanorIllegalParameterException("Elenet is null"); }

        if (!e.getName().equals(XML_ROOT_ELEMENT_NAME)) throw new DortanorIllegalParameterException("Wrong root element name: " + e.getName());

        attr = e.getAttribute(XML_ATTR_ID);
        // The id is optional, but when present id_type selects how the text is restored; any tag
        // other than the two known names is rejected.
        if (attr != null) {
            String cmdbIdStr = attr.getValue();
            attr = e.getAttribute(XML_ATTR_ID_TYPE);
            cmdbIdType = attr.getValue();
            if (cmdbIdType.equals("CmdbObjectID")) setCmdbObjectId(CmdbObjectID.Factory.restoreObjectID(cmdbIdStr)); else if (cmdbIdType.equals("CmdbLinkID")) setCmdbLinkId(CmdbLinkID.Factory.restoreLinkID(cmdbIdStr)); else
                throw new DortanorIllegalParameterException("Illegal attribute <" + XML_ATTR_ID + ">: cmdbid " + cmdbIdStr + " cmdbidtype" + cmdbIdType);
        }

        attr = e.getAttribute(XML_ATTR_CLASS);
        // The class attribute is mandatory; the whole element is included in the message to show
        // what was received.
        if (attr == null) throw new DortanorIllegalParameterException("Attribute <" + XML_ATTR_CLASS + "> expected: " + XmlHelper.toXmlString(e));
        setObjectClass(attr.getValue());

        // The subsystem defaults to 6 when the attribute is absent, while a present but
        // non-integer value is rejected.
        int subSysId = 6;
        attr = e.getAttribute(XML_ATTR_SUBSYSTEM);
        if (attr != null) {
            try {
                subSysId = attr.getIntValue();
            } catch (DataConversionException ex) {
                throw new DortanorIllegalParameterException("Illegal attribute <" + XML_ATTR_SUBSYSTEM + ">: " + e.toString());
            }
        }
        setSubSystem(subSysId);

        attr = e.getAttribute(XML_ATTR_CONTAINER);
        if (attr != null) setContainerName(attr.getValue());
        // Each "attribute" child becomes an AttributeStateHolder stored by its plain name through
        // setAttribute, so dotted names are not navigated here.
        List al = e.getChildren("attribute");

        for (int i = 0; i < al.size(); i++) {
            setAttribute(new AttributeStateHolder((Element) al.get(i)));
        }

    }

    /**
     * Convert XML InputStream to the instance of ObjectStateHolder
     * 
     * @param       data InputStream containing XML
     * @exception   DortanorIllegalParameterException
     */
    public static ObjectStateHolder parseXml(InputStream data) throws DortanorIllegalParameterException {
        // The cast assumes BaseParser yields an ObjectStateHolder for this input.
        return (ObjectStateHolder) BaseParser.parseXml(data);
    }

    /**
     * Convert XML String to the instance of ObjectStateHolder
     * 
     * @param    str                           String containing XML
     * @exception    DortanorIllegalParameterException
     */
    public static ObjectStateHolder parseXml(String str) throws DortanorIllegalParameterException {
        return (ObjectStateHolder) BaseParser.parseXml(str);
    }

    public String getObjectClass() {
        return _class;
    }

    public void setObjectClass(String _class) {
        // Interning lets equal class names share one String instance across many holders.
        if (_class != null) this._class = _class.intern(); else
            this._class = _class;
    }

    public int getSubSystem() {
        return _subSystem;
    }

    public void setSubSystem(int _subSystem) {
        this._subSystem = _subSystem;
    }

    public int getCmdbIdType() {
        // Returns 0 when no id is set; otherwise the tag string is mapped by DortanorTypes, and
        // the getters below compare the result with 12 and 13.
        return (cmdbIdType == null) ? 0 : DortanorTypes.getType(cmdbIdType);
    }

    public CmdbObjectID getCmdbObjectId() {
        // Returns null, not a cast failure, when the stored id is a link id or missing.
        return (getCmdbIdType() == 12) ? (CmdbObjectID) cmdbId : null;
    }

    public void setCmdbObjectId(CmdbObjectID cmdbId) {
        setCmdbId(cmdbId, "CmdbObjectID");
    }

    public CmdbLinkID getCmdbLinkId() {
        // Returns null unless the type code is 13, so a stored object id is never returned as a
        // link id.
        return (getCmdbIdType() == 13) ? (CmdbLinkID) cmdbId : null;
    }

    public void setCmdbLinkId(CmdbLinkID cmdbId) {
        setCmdbId(cmdbId, "CmdbLinkID");
    }

    public Object getCmdbId() {
        return cmdbId;
    }

    private void setCmdbId(Object cmdbId, String cmdbIdType) {
        this.cmdbId = cmdbId;
        // A null id also clears the tag, keeping id and tag consistent for toXml and
        // getCmdbIdType.
        if (this.cmdbId == null) this.cmdbIdType = null; else
            this.cmdbIdType = cmdbIdType;
    }

    public boolean isContainer() {
        return _isContainer;
    }

    public Collection getAttributeAll() {
        // Returns the live values view of the backing table, so later additions or removals show
        // through it.
        return getAttrs();
    }

    /**
     * Builds a fresh table of only the primitive or only the non-primitive attributes and returns
     * its values, a snapshot that later changes to this object do not affect.
     */
    synchronized private Collection getAttributeAll(boolean isPrimitive) {
        AttributeStateHolder attr = null;
        Hashtable _attributeTable = new Hashtable();
        Collection coll = getAttributeAll();
        Iterator iter = coll.iterator();
        while (iter.hasNext()) {
            attr = (AttributeStateHolder) iter.next();
            if (DortanorTypes.isPrimitive(attr.getTypeInt()) == isPrimitive) _attributeTable.put(attr.getName(), attr);
        }
        return _attributeTable.values();
    }

    synchronized public void setAttributeAll(Collection attrColl) {
        // A null collection clears every attribute; a non-null one only adds or replaces by name
        // and keeps attributes not mentioned in it.
        if (attrColl == null) clearAttrs(); else {
            Iterator iter = attrColl.iterator();
            while (iter.hasNext()) {
                try {
                    // Each element must be an AttributeStateHolder; a DortanorException from one
                    // entry is logged and the loop carries on with the next.
                    setAttribute((AttributeStateHolder) iter.next());
                } catch (DortanorException e) {
                    cat.warn("Bad attribute definition", e);
                }
            }
        }
    }

    synchronized public void removeAttributeAll() {
        setAttributeAll(null);
    }

    public Collection getPimitiveAttribute() {
        // Primitive attributes only, as a snapshot taken by getAttributeAll(true).
        return getAttributeAll(true);
    }

    public Collection getContained() {
        // Non-primitive attributes, holding nested objects or vectors of them, as a snapshot.
        return getAttributeAll(false);
    }

    public void setContainer(String name, CmdbObjectID containerId) {
        try {
            setContainerName(name);
            // The container is stored under the fixed name "root_container", so a later
            // setContainer call replaces it; any exception is swallowed and may leave the name set
            // without the attribute.
            setAttribute(new AttributeStateHolder("root_container", containerId));
        } catch (Exception e) {}
    }

    public void setContainer(String name, CmdbLinkID containerLinkId) {
        try {
            setContainerName(name);
            setAttribute(new AttributeStateHolder("root_container", containerLinkId));
        } catch (Exception e) {}
    }

    public void setContainer(String name, ObjectStateHolder container) {
        try {
            setContainerName(name);
            setAttribute(new AttributeStateHolder("root_container", container));
        } catch (Exception e) {}
    }

    public void setContainerName(String name) {
        containerName = name;
    }

    public String getContainerName() {
        return containerName;
    }

    /**
     * Hierarchic navigation through dotted attribute names.
     * 
     * @param    name  attribute name, possibly with indexed path parts
     * @return         the attribute, or null if not found
     */
    public AttributeStateHolder getAttribute(String name) {
        try {
            // A direct table hit wins, so a stored attribute whose name contains a dot is found
            // before any navigation is tried.
            AttributeStateHolder attr = findAttr(name);
            if (attr != null) return attr;
            int index = name.indexOf(NAME_DELIM);
            // Without a dot the name is passed through AttributeNameParser, and only the two
            // pseudo-names get a synthetic attribute that is not stored in the table; any other
            // name yields null.
            if (index == -1) {
                name = AttributeNameParser.parseName(name);
                if (name.equals(ATTR_ID)) {
                    attr = new AttributeStateHolder(ATTR_ID, cmdbId);
                    return attr;
                }
                if (name.equals(ATTR_CLASS)) attr = new AttributeStateHolder(ATTR_CLASS, getObjectClass());
                return attr;
            }

            // For a name like x.y.z, the part before the first dot, x, is parsed into a name and
            // an index, and the remainder y.z is resolved recursively in the child object.
            AttributeNameParser parser = AttributeNameParser.getParser(name.substring(0, index));
            AttributeStateHolder ash = findAttr(parser.getName());

            if (ash == null) return null;

            // Primitive attributes cannot be walked into, and a positive index is only accepted on
            // list attributes.
            if (DortanorTypes.isPrimitive(ash.getTypeInt())) return null;

            if (parser.getIndex() > 0 && !ash.isList()) return null;

            name = name.substring(index + 1);
            ObjectStateHolder nextobj = null;

            // List attributes pick the child by parsed index from an ObjectStateHolderVector;
            // single attributes hold the child directly.
            if (ash.isList()) nextobj = (ObjectStateHolder) ((ObjectStateHolderVector) ash.getValue()).get(parser.getIndex()); else
                nextobj = (ObjectStateHolder) ash.getValue();

            return nextobj.getAttribute(name);
        } catch (Exception e) {
            return null;
        }
    }

    public void setAttribute(AttributeStateHolder attr) throws DortanorIllegalParameterException {
        addAttr(attr);
    }

    public void setAttributeParsed(AttributeStateHolder attr) throws DortanorIllegalParameterException {
        // The last dot splits the path: for "x.y.z" the prefix "x.y" locates the parent and the
        // attribute is renamed to "z" before being stored there.
        int index = attr.getName().lastIndexOf(NAME_DELIM);

        if (index == -1) {
            addAttr(attr);
            // Only undotted non-primitive attributes mark this object as a container.
            if (!DortanorTypes.isPrimitive(attr.getTypeInt())) _isContainer = true;
        } else {
            AttributeNameParser parser = AttributeNameParser.getParser(attr.getName().substring(0, index));
            AttributeStateHolder tempAtr = getAttribute(parser.getName());

            // The parent must already exist; this method never creates intermediate objects.
            if (tempAtr == null) throw new DortanorIllegalParameterException("Unknown attribute: " + attr.getName().substring(0, index));

            Object value = null;
            if (tempAtr.isList()) {
                // A list parent must be addressed with an index; an index of -1 means none was
                // given.
                if (parser.getIndex() == -1) { throw new DortanorIllegalParameterException("List attribute defined as a single: " + tempAtr.getName()); }
                Object vector = tempAtr.getValue();
                // Type codes 1 to 6 pick the matching primitive vector class and anything else an
                // ObjectStateHolderVector; a primitive element then fails the cast below.
                switch (tempAtr.getTypeInt()) {
                case 1:
                    value = ((IntegerVector) vector).get(parser.getIndex());
                    break;
                case 2:
                    value = ((LongVector) vector).get(parser.getIndex());
                    break;
                case 3:
                    value = ((DoubleVector) vector).get(parser.getIndex());
                    break;
                case 4:
                    value = ((StringVector) vector).get(parser.getIndex());
                    break;
                case 5:
                    value = ((DateVector) vector).get(parser.getIndex());
                    break;
                case 6:
                    value = ((BooleanVector) vector).get(parser.getIndex());
                    break;
                default:
                    value = ((ObjectStateHolderVector) vector).get(parser.getIndex());
                }
            } else value = tempAtr.getValue();

            try {
                // The passed attribute is renamed in place, so the caller's instance ends up
                // holding only the leaf name.
                attr.setName(attr.getName().substring(index + 1));
                ObjectStateHolder tempObj = (ObjectStateHolder) value;
                tempObj.setAttributeParsed(attr);
            } catch (ClassCastException e) {
                // A parent value that is not an ObjectStateHolder cannot receive nested
                // attributes, and the cast failure is reported as a parameter error.
                throw new DortanorIllegalParameterException("Attribute has a primitive type: " + tempAtr);
            }

        }
    }

    public void addAttributeToList(AttributeStateHolder attr) throws DortanorIllegalParameterException, DortanorDataException {
        // Looks the list up by name, which may navigate into nested objects when the name is
        // dotted.
        AttributeStateHolder attrTemp = getAttribute(attr.getName());
        Object vector;
        // When the list is missing, an empty vector matching the incoming attribute's type code is
        // created, stored under the same name, operator and type, and fetched again so the code
        // below works on the stored instance.
        if (attrTemp == null) {
            switch (attr.getTypeInt()) {
            case 1:
                vector = new IntegerVector();
                break;
            case 2:
                vector = new LongVector();
                break;
            case 3:
                vector = new DoubleVector();
                break;
            case 4:
                vector = new StringVector();
                break;
            case 5:
                vector = new DateVector();
                break;
            case 6:
                vector = new BooleanVector();
                break;
            default:
                vector = new ObjectStateHolderVector();
            }
            setAttribute(new AttributeStateHolder(attr.getName(), vector, attr.getOperator(), attr.getType()));
            attrTemp = getAttribute(attr.getName());
        } else {
            // An existing attribute must be a list, and for primitive types its type must equal
            // the incoming one.
            if (!attrTemp.isList()) { throw new DortanorDataException("Cannot add value to single attribute: " + attrTemp, 10020); }
            if (DortanorTypes.isPrimitive(attrTemp.getTypeInt()) && !attrTemp.getType().equals(attr.getType())) { throw new DortanorDataException("Wrong attribute type: " + attr, 10020); }
            // A list with type code 0 takes on the incoming type before values are appended.
            if (attrTemp.getTypeInt() == 0) {
                attrTemp.setType(attr.getType());
            } else if (DortanorTypes.isPrimitive(attrTemp.getTypeInt()) && !attrTemp.getType().equals(attr.getType())) { throw new DortanorDataException("Wrong attribute type: " + attr, 10020); }
            vector = attrTemp.getValue();
        }
        // A list argument appends all its elements, a single one appends one value; for example
        // adding an integer attribute "ports" with value 80 to an absent list first creates an
        // IntegerVector and then adds 80 to it.
        switch (attrTemp.getTypeInt()) {
        case 1:
            if (attr.isList()) ((IntegerVector) vector).addAll((IntegerVector) attr.getValue()); else
                ((IntegerVector) vector).add(attr.getIntegerValue());
            break;
        case 2:
            if (attr.isList()) ((LongVector) vector).addAll((LongVector) attr.getValue()); else
                ((LongVector) vector).add(attr.getLongValue());
            break;
        case 3:
            if (attr.isList()) ((DoubleVector) vector).addAll((DoubleVector) attr.getValue()); else
                ((DoubleVector) vector).add(attr.getDoubleValue());
            break;
        case 4:
            if (attr.isList()) ((StringVector) vector).addAll((StringVector) attr.getValue()); else
                ((StringVector) vector).add(attr.getStringValue());
            break;
        case 5:
            if (attr.isList()) ((DateVector) vector).addAll((DateVector) attr.getValue()); else
                ((DateVector) vector).add(attr.getDateValue());
            break;
        case 6:
            if (attr.isList()) ((BooleanVector) vector).addAll((BooleanVector) attr.getValue()); else
                ((BooleanVector) vector).add(attr.getBooleanValue());
            break;
        default:
            if (attr.isList()) ((ObjectStateHolderVector) vector).addAll((ObjectStateHolderVector) attr.getValue()); else
                ((ObjectStateHolderVector) vector).add(attr.getObjectValue());
        }
    }

    public void removeAttribute(String attr) {
        removeAttr(attr);
    }

    public ObjectStateHolderVector toObjectStateHolderVector() {
        // Flattens the tree depth-first, parent before children, following every contained object
        // including link ends; the containment graph must be acyclic for the recursion to end.
        ObjectStateHolderVector ret = new ObjectStateHolderVector();
        ret.add(this);
        Iterator iter = getContained().iterator();
        while (iter.hasNext()) {
            AttributeStateHolder ash = (AttributeStateHolder) iter.next();
            if (!ash.isList()) {
                ObjectStateHolder osh = ((ObjectStateHolder) ash.getValue());
                // Null single values and null vectors are skipped rather than added.
                if (osh != null) ret.addAll(osh.toObjectStateHolderVector());
            } else {
                ObjectStateHolderVector osh = (ObjectStateHolderVector) ash.getValue();
                if (osh != null) {
                    for (int i = 0; i < osh.size(); i++)
                        ret.addAll(((ObjectStateHolder) osh.get(i)).toObjectStateHolderVector());
                }
            }
        }
        return ret;
    }

    public String toString() {

        final String dlm = "\"";
        String id = null;
        String idType = null;

        // Objects without an id print the literal UNKNOWN for both id and id type.
        if (cmdbId == null) {
            id = "\"UNKNOWN\"";
            idType = "\"UNKNOWN\"";
        } else {
            id = cmdbId.toString();
            idType = cmdbIdType;
        }

        String s = "[OBJECT: id=" + id + dlm + " id_type" + dlm + idType + dlm + " class=" + dlm + _class + dlm + " subsystem=" + _subSystem + "]";
        return s;
    }

    /**
     * Implemenation of IDataToXml interface
     */
    public Element toXml() {

        Element xmlObject = new Element(XML_ROOT_ELEMENT_NAME);
        // Id and id_type are written only together and only when an id is set, matching what
        // xmlParser expects back.
        if (cmdbId != null) {
            xmlObject.setAttribute(XML_ATTR_ID, cmdbId.toString());
            xmlObject.setAttribute(XML_ATTR_ID_TYPE, cmdbIdType);
        }
        // Class and subsystem are always written; the container name only when set.
        xmlObject.setAttribute(XML_ATTR_CLASS, getObjectClass());
        xmlObject.setAttribute(XML_ATTR_SUBSYSTEM, String.valueOf(getSubSystem()));
        if (getContainerName() != null) xmlObject.setAttribute(XML_ATTR_CONTAINER, getContainerName());

        Collection attrColl = getAttributeAll();
        Iterator iter = attrColl.iterator();
        while (iter.hasNext()) {
            AttributeStateHolder ash = (AttributeStateHolder) iter.next();
            // Each attribute renders its own child element, in the iteration order of the backing
            // table.
            xmlObject.addContent(ash.toXml());
        }
        return xmlObject;
    }

    public Object clone() throws CloneNotSupportedException {
        // super.clone copies every field, including the comparator and id, so only the attribute
        // table needs replacing.
        ObjectStateHolder obj = (ObjectStateHolder) super.clone();

        // cloning table also
        obj._attributeTable = new Hashtable();
        Iterator iter = _attributeTable.keySet().iterator();
        AttributeStateHolder attr = null;
        Object key = null;
        // A CloneNotSupportedException from one attribute stops copying silently, and the clone
        // keeps only the attributes copied so far.
        try {
            while (iter.hasNext()) {
                key = iter.next();
                attr = (AttributeStateHolder) _attributeTable.get(key);
                if (attr != null) obj._attributeTable.put(key, attr.clone()); else
                    cat.error("Missing attribute in clone(): " + key);
            }
        } catch (CloneNotSupportedException e) {}
        return obj;
    }

    public Object deepClone() throws CloneNotSupportedException {
        // Same structure as clone, but each attribute is deep cloned and a failure is thrown to
        // the caller instead of being swallowed.
        ObjectStateHolder obj = (ObjectStateHolder) super.clone();
        // cloning table also
        obj._attributeTable = new Hashtable();
        Iterator iter = _attributeTable.keySet().iterator();
        Object key = null;
        while (iter.hasNext()) {
            key = iter.next();
            AttributeStateHolder attr = (AttributeStateHolder) _attributeTable.get(key);
            if (attr != null) {
                obj._attributeTable.put(key, attr.deepClone());
            } else {
                cat.error("Missing attribute in deepClone(): " + key);
            }
        }
        return obj;
    }

    public boolean equals(final Object obj) {

        if (this == obj) return true;

        if (obj instanceof ObjectStateHolder) {
            ObjectStateHolder osh = (ObjectStateHolder) obj;

            // When both sides have ids only the ids are compared; otherwise a comparator on this
            // object decides; without one, class names and full attribute tables must match.
            if (cmdbId != null && osh.cmdbId != null) // If both osh are
                                                      // persistent use only cmdb id
            return cmdbId.equals(osh.cmdbId); else if (comparator != null) return comparator.equals(this, osh); else {
                return getObjectClass().equals(osh.getObjectClass()) && _attributeTable.equals(osh._attributeTable);
            }
        } else {
            return false;
        }
    }

    /**
     * Compares the given primitive attributes of both objects.
     * 
     * @param    inObj                         object to compare with
     * @param    attributeNames                names of the attributes to compare
     * @exception    DortanorIllegalParameterException  if an attribute is missing in both objects or is not a single primitive
     */
    public boolean compareByPrimitiveAttr(ObjectStateHolder inObj, String[] attributeNames) throws DortanorIllegalParameterException {
        boolean retResult = true;

        // The same instance is always equal, before any argument checks.
        if (this == inObj) return true; else {

            if (inObj == null || attributeNames == null) { throw new DortanorIllegalParameterException("Object to compare attributes with was null!"); }

            // Different classes make the objects unequal without looking at any attribute.
            if (!getObjectClass().equals(inObj.getObjectClass())) {
                retResult = false;
                return false;
            } else {
                AttributeStateHolder thisAttr = null;
                AttributeStateHolder inObjAttr = null;

                for (int i = 0; i < attributeNames.length; i++) {
                    thisAttr = getAttribute(attributeNames[i]);
                    inObjAttr = inObj.getAttribute(attributeNames[i]);

                    // Throws when the name is missing on both sides, or when this object's
                    // attribute is non-primitive or a list; the other side is not checked for
                    // that.
                    if ((thisAttr == null && inObjAttr == null) || (thisAttr != null && (!DortanorTypes.isPrimitive(thisAttr.getTypeInt()) || thisAttr.isList()))) { throw new DortanorIllegalParameterException("Attribute was not found: " + attributeNames[i]); }

                    // Present on only one side makes the result false; for example comparing "a"
                    // where this has a=1 and the other lacks it returns false.
                    if (thisAttr == null && inObjAttr != null || thisAttr != null && inObjAttr == null) {
                        retResult = false;
                        break;
                    }

                    // The first differing attribute ends the loop with false; all names must match
                    // for true.
                    if (!thisAttr.equals(inObjAttr)) {
                        retResult = false;
                        break;
                    }
                }
            }
        }
        return retResult;
    }

    public int hashCode() {
        // Mirrors equals: the id hash first, then identity hash without a comparator, else the
        // comparator's hash.
        if (cmdbId != null) return cmdbId.hashCode();
        if (comparator == null) return super.hashCode();
        return comparator.hashCode(this);
    }

    public ObjectStateHolder getBaseImage() {
        try {
            // Copies only class, subsystem and id; attributes and container name are left out.
            if (cmdbId != null) {
                if (cmdbId instanceof CmdbObjectID) return new ObjectStateHolder(getObjectClass(), getSubSystem(), (CmdbObjectID) cmdbId); else
                    return new ObjectStateHolder(getObjectClass(), getSubSystem(), (CmdbLinkID) cmdbId);
            } else return new ObjectStateHolder(getObjectClass(), getSubSystem());
        } catch (Exception e) {
            return null;
        }
    }

    public ObjectStateHolder getPrimitiveImage() {
        ObjectStateHolder bi = getBaseImage();
        AttributeStateHolder attr = null;
        Collection attrColl = getAttributeAll();
        Iterator iter = attrColl.iterator();
        try {
            while (iter.hasNext()) {
                attr = (AttributeStateHolder) iter.next();
                // Link ends are kept in reduced form, as the base image of the linked object,
                // while other non-primitive attributes are dropped.
                if (attr.getName().equals("link_end1") || attr.getName().equals("link_end2")) {
                    bi.setAttribute(new AttributeStateHolder(attr.getName(), ((ObjectStateHolder) attr.getObjectValue()).getBaseImage()));
                } else if (DortanorTypes.isPrimitive(attr.getTypeInt())) bi.setAttribute(attr);

            }
        } catch (DortanorIllegalParameterException e) {}
        return bi;
    }

    public ObjectStateHolder getPrimitiveUpdatedImage() {
        ObjectStateHolder bi = getBaseImage();
        AttributeStateHolder a = null;
        Collection attrColl = getAttributeAll();
        Iterator iter = attrColl.iterator();
        try {
            while (iter.hasNext()) {
                a = (AttributeStateHolder) iter.next();
                // Only primitive attributes whose operator is 0 or 14 are copied into the base
                // image, as shared instances.
                if (a.getOperator() == 0 || a.getOperator() == 14) {
                    if (DortanorTypes.isPrimitive(a.getTypeInt())) bi.setAttribute(a);
                }
            }
        } catch (DortanorIllegalParameterException e) {}
        return bi;
    }

    public ObjectStateHolderVector getTopo() {
        // Like toObjectStateHolderVector it lists this object first and then its children
        // depth-first, but it skips link ends.
        ObjectStateHolderVector osVector = new ObjectStateHolderVector();
        osVector.add(this);
        Collection containColl = getContained();
        Iterator iter = containColl.iterator();
        AttributeStateHolder attr = null;

        while (iter.hasNext()) {
            attr = (AttributeStateHolder) iter.next();
            try {
                if (attr.getName().equals("link_end1") || attr.getName().equals("link_end2")) continue;
                if (!attr.isList()) {
                    if (attr.getObjectValue() != null) osVector.addAll(attr.getObjectValue().getTopo());
                } else {
                    ObjectStateHolderVector vector = (ObjectStateHolderVector) attr.getValue();
                    if (vector != null) {
                        for (int i = 0; i < vector.size(); i++)
                            osVector.addAll(((ObjectStateHolder) vector.get(i)).getTopo());
                    }
                }
            } catch (Exception e) {}
        }
        return osVector;
    }

    public void setOperator(int _operator) {
        // Sets the operator only on this object's own attributes; nested objects keep theirs.
        Iterator iter = getAttributeAll().iterator();
        while (iter.hasNext())
            ((AttributeStateHolder) iter.next()).setOperator(_operator);
    }

    public void setcomparator(DortanorComparator newComparator) {
        // Affects equals and hashCode only while the id is null.
        comparator = newComparator;
    }

    public byte[] toZip() throws DortanorIllegalParameterException, IOException {
        // The XML, with its encoding declaration, is encoded as UTF-8 before being compressed.
        return Zipper.zip(new ByteArrayInputStream(toXmlString().getBytes("UTF-8")));
    }

    public void groupCompoundByClass() {

    }

    public void resetId() {
        // The type tag is left unchanged; toXml and toString still treat the object as having no
        // id because they test cmdbId.
        cmdbId = null;
        Collection containColl = getContained();
        Iterator iter = containColl.iterator();
        AttributeStateHolder attr = null;

        while (iter.hasNext()) {
            attr = (AttributeStateHolder) iter.next();
            try {
                // Link ends are skipped, so linked objects keep their ids while contained objects
                // lose theirs recursively.
                if (attr.getName().equals("link_end1") || attr.getName().equals("link_end2")) continue;
                if (!attr.isList()) {
                    if (attr.getObjectValue() != null) {
                        attr.getObjectValue().resetId();
                    }
                } else {
                    ObjectStateHolderVector vector = (ObjectStateHolderVector) attr.getValue();
                    if (vector != null) {
                        for (int i = 0; i < vector.size(); i++)
                            ((ObjectStateHolder) vector.get(i)).resetId();
                    }
                }
            } catch (Exception e) {}
        }

    }

    public int compareTo(Object o) {
        // Throws ClassCastException when the argument is not an ObjectStateHolder.
        return compareTo((ObjectStateHolder) o);
    }

    public int compareTo(ObjectStateHolder other) {
        // Objects with ids are ordered by the text of their ids; an object with an id sorts after
        // one without.
        if (cmdbId != null && other.cmdbId != null) { return cmdbId.toString().compareTo(other.cmdbId.toString()); }

        if (cmdbId != null && other.cmdbId == null) return 1;
        if (cmdbId == null && other.cmdbId != null) return -1;

        // Two objects without ids compare as equal whatever their class or attributes.
        return 0;
    }

    public String toXmlString() {
        return toXmlString(true);
    }

    public String toXmlString(boolean withEncoding) {
        // Starts from a 100-character buffer; the buffer grows as needed.
        return toXmlString(new StringBuffer(100), withEncoding).toString();
    }

    public StringBuffer toXmlString(StringBuffer sb, boolean withEncoding, Comparator comparator) {
        // The encoding declaration is optional, so the same method can write nested fragments into
        // a shared buffer.
        if (withEncoding) sb.append(dortanor.common.utils.xml.XmlHelper.getEncoding(SystemParameters.XML_DEFAULT_ENCODING));
        sb.append("<" + XML_ROOT_ELEMENT_NAME);
        if (cmdbId != null) {
            sb.append(" " + XML_ATTR_ID + "=\"" + cmdbId.toString() + "\"");
            sb.append(" " + XML_ATTR_ID_TYPE + "=\"" + cmdbIdType + "\"");
        }
        sb.append(" " + XML_ATTR_CLASS + "=\"" + getObjectClass() + "\"");
        sb.append(" " + XML_ATTR_SUBSYSTEM + "=\"" + getSubSystem() + "\"");
        if (getContainerName() != null) sb.append(" " + XML_ATTR_CONTAINER + "=\"" + getContainerName() + "\"");

        Collection attrColl = getAttributeAll();
        // No attributes give a self-closing element, otherwise a start tag, children and end tag.
        if (attrColl.isEmpty()) sb.append("/>"); else {
            // This comparator parameter is a sort order, not the field used by equals; it sorts a
            // copy of the attributes and is passed down to each attribute's own output.
            if (comparator != null) {
                ArrayList arr = new ArrayList(attrColl);
                Collections.sort(arr, comparator);
                attrColl = arr;
            }
            sb.append('>');
            Iterator iter = attrColl.iterator();
            while (iter.hasNext()) {
                ((AttributeStateHolder) iter.next()).toXmlString(sb, comparator);
            }
            sb.append("</" + XML_ROOT_ELEMENT_NAME + ">");
        }
        return sb;
    }

    public StringBuffer toXmlString(StringBuffer sb, boolean withEncoding) {
        return toXmlString(sb, withEncoding, null);
    }

    private Collection getAttrs() {
        // Live view of the backing table's values, shared with getAttributeAll.
        return _attributeTable.values();
    }

    private void clearAttrs() {
        _attributeTable.clear();
    }

    private AttributeStateHolder findAttr(String name) {
        // Exact key lookup with no name parsing or navigation.
        return (AttributeStateHolder) _attributeTable.get(name);
    }

    private void addAttr(AttributeStateHolder attr) {
        _attributeTable.put(attr.getName(), attr);
    }

    private void removeAttr(String name) {
        _attributeTable.remove(name);
    }

    public boolean equals(ObjectStateHolder oth, DortanorComparator comparator) {
        // Ignores the id and the stored comparator and delegates entirely to the given comparator.
        return comparator.equals(this, oth);
    }

    /**
     * Cache for the class lookup used when naming the logger.
     */
    static Class objectStateHolderClass;

    static Class classForName(final String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException x) {
            // A missing class is rethrown as NoClassDefFoundError, an unchecked error, so static
            // initialization fails loudly.
            throw new NoClassDefFoundError(x.getMessage());
        }
    }

}
