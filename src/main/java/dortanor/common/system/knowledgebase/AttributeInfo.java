/*
 * Holds the metadata of one knowledge-base attribute (name, owner class, numeric type and
 * type-definition name, size, flags, default value) and renders it as XML or as a GUI state
 * holder. The numeric type is derived from the type-definition name through the KnowledgeBaseModel
 * singleton. Override data in overAttrs is merged by update and applied to the fields by
 * completeUpdating. Equality, hashing and ordering all use the name alone.
 */
package dortanor.common.system.knowledgebase;

import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.system.knowledgebase.xml.BaseParser;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.utils.parser.DateParser;
import dortanor.common.utils.xml.XmlHelper;

import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

public class AttributeInfo implements Serializable, Comparable {
    /**
     * Used only by the static getColumnName, which cuts the name off after the first occurrence of
     * this character.
     */
    public static final char NAME_DELIMETER = '_';
    
    private String _name;
    private String _alias;
    private String _ownerClass;
    private int _type;
    private String _typeDefName;
    private int _valueSize;
    private boolean _list = false;
    private boolean _required = false;
    private boolean _key = false;
    private boolean _visible = true;
    private boolean _index = false;
    private boolean _static = false;
    private boolean _editable = true;
    private boolean _historical = false;
    private boolean _asset = false;
    private boolean _comparable = false;
    private Object _defaultValue = null;
    
    private String _columnName;
    private boolean _isOverloaded = false;
    private String _description;

    /**
     * Keyed by the XML_* constants, holding String, Boolean or raw default values. A non-null
     * table marks the object as a partial override (see isPartial), so only the keys present are
     * applied.
     */
    protected Hashtable overAttrs = null;
    
    /**
     * Returns the name of the attribute.
     * 
     * @return String
     */
    public String getName() {
        return _name;
    }
    
    /**
     * For internal uses only !!!
     */
    protected void setName(String name) {
        this._name = name;
    }
    
    /**
     * Returns the alias of the attribute.<br>
     * This one may be used in UI
     * 
     * @return String
     */
    public String getAlias() {
        // A null, empty or whitespace-only alias falls back to the name, e.g. alias "  " returns
        // getName().
        return _alias!=null && _alias.trim().length()>0 ? _alias : getName();
    }
    
    protected void setAlias(String alias) {
        this._alias = alias;
    }
    
    /**
     * Returns the owner class of the attribute.
     * 
     * @return String
     */
    public String getOwnerClass() {
        return _ownerClass;
    }
    
    /**
     * For internal uses only !!!
     */
    protected void setOwnerClass(String ownerClass) {
        // A null owner is ignored, so an owner set earlier is kept.
        if (ownerClass != null)
            this._ownerClass = ownerClass;
    }
    
    /**
     * Returns the type of the attribute.
     * 
     * @return int
     */
    public int getType() {
        return _type;
    }
    
    /**
     * Returns the type - definition name of the attribute.
     * This name is used to store an attribute within TQL model.
     * 
     * @return String
     */
    public String getTypeDefName() {
        return _typeDefName;
    }
    
    /**
     * For internal uses only !!!
     */
    protected void setTypeDefName(String typeDefName) {
        this._typeDefName = typeDefName;
        // When no model instance exists, _type keeps its previous value, so a fresh object's
        // numeric type stays 0 until the type name is set again with a model present.
        if (KnowledgeBaseModel.getInstance()!=null) {
            this._type = KnowledgeBaseModel.getInstance().getRealType(typeDefName);
            if (this._type==0) { // CUSTOM TYPE
                this._type = 99;
            }
        }
    }
    
    /**
     * Returns the value length of the attribute.
     * 
     * @return int
     */
    public int getValueSize() {
        return _valueSize;
    }
    
    /**
     * For internal uses only !!!
     */
    protected void setValueSize(int size) {
        this._valueSize = size;
    }

    /**
     * Returns whether a attribute type is list.
     */
    public boolean isList() {
        return _list;
    }
    
    /**
     * Returns whether an attribute type is blob.
     */
    public boolean isBlob() {
        // Blob is identified purely by the numeric type code 10, so it depends on setTypeDefName
        // having resolved the type.
        return getType() == 10;
    }
    
    /**
     * For internal uses only !!!
     */
    protected void setList(boolean list) {
        this._list = list;
    }

    /**
     * Returns the description of the attribute.
     * 
     * @return String
     */
    public String getDescription() {
        return _description;
    }
    
    /**
     * For internal uses only !!!
     */
    protected void setDescription(String description) {
        this._description = description;
    }
    
    /**
     * Returns whether a value of the attribute is required.
     * 
     * @return boolean
     */
    public boolean isRequired() {
        // A key attribute counts as required even when its own required flag is false.
        return _required || isKey();
    }
    
    /**
     * For internal uses only !!!
     */
    protected void setKey(boolean key) {
        this._key = key;
    }
    
    /**
     * Returns whether an attribute is key.
     * 
     * @return boolean
     */
    public boolean isKey() {
        return _key;
    }

    /**
     * For internal uses only !!!
     */
    protected void setRequired(boolean required) {
        this._required = required;
    }

    /**
     * Returns whether an attribute is visible.
     * 
     * @return boolean
     */
    public boolean isVisible() {
        return _visible;
    }
    
    /**
     * For internal uses only !!!
     */
    protected void setVisible(boolean visible) {
        this._visible = visible;
    }
    
    /**
     * Returns whether an attribute is indexed.
     * 
     * @return boolean
     */
    public boolean hasIndex() {
        return _index;
    }
    
    /**
     * For internal uses only !!!
     */
    protected void setIndex(boolean index) {
        this._index = index;
    }
    
    /**
     * Returns whether an attribute is static.
     * 
     * @return boolean
     */
    public boolean isStatic() {
        return _static;
    }
    
    /**
     * For internal uses only !!!
     */
    protected void setStatic(boolean isStatic) {
        this._static = isStatic;
    }

    /**
     * Returns whether an attribute is editable.
     * 
     * @return boolean
     */
    public boolean isEditable() {
        return _editable;
    }
    
    /**
     * For internal uses only !!!
     */
    protected void setEditable(boolean editable) {
        this._editable = editable;
    }

    /**
     * Returns whether an attribute is historical.
     *
     * @return boolean
     */
    public boolean isHistorical() {
		return _historical;
	}

    /**
     * For internal uses only !!!
     */
    protected void setHistorical(boolean historical) {
		this._historical = historical;
	}
	
    /**
     * Returns whether an attribute is used for asset management.
     *
     * @return boolean
     */
    public boolean isAsset() {
		return _asset;
	}

    /**
     * For internal uses only !!!
     */
    protected void setAsset(boolean asset) {
		this._asset = asset;
	}

    /**
     * Returns whether an attribute is used for comparison of two CIs.
     * 
     * @return boolean
     */	
    public boolean isComparable() {
		return _comparable;
	}
    
    /**
     * For internal uses only !!!
     */    	
    protected void setComparable(boolean comparable) {
		this._comparable = comparable;
	}
    
	/**
	 * Returns the default value of this attribute.
	 * @return Object
	 */
	public Object getDefaultValue() {
		return _defaultValue;
	}

    /**
     * For internal uses only !!!
     */
    protected void setDefaultValue(Object defaultValue) {
    	// Only String defaults are converted, according to this attribute's numeric type, so the
    	// type must be set before the default. Type 4 strings and types not listed below keep the
    	// String; non-String values are stored as given. For type 2, "42" becomes Long 42, while
    	// "abc" makes the number constructors throw NumberFormatException.
    	if ((defaultValue != null) && (getType() != 4) && (defaultValue instanceof String)) {
			switch(getType()) {
			case 1:
	        case 7:
	        	defaultValue = new Integer((String)defaultValue);
	        	break;
	        case 2:
	        	defaultValue = new Long((String)defaultValue);
	        	break;
	        case 3:
	        	defaultValue = new Double((String)defaultValue);
	        	break;
	        case 5:
	        	defaultValue = DateParser.parse((String)defaultValue);
	        	break;
	        case 6:
	        	defaultValue = Boolean.valueOf((String)defaultValue);
	        	break;
			}
    	}
		this._defaultValue = defaultValue;
	}

	/**
	 * Copies every descriptive field but leaves _columnName, overAttrs and _xmlRoot untouched. A
	 * null owner in the source keeps this object's owner, and the overloaded flag is OR-ed, so
	 * once true it stays true. Returns this for chaining.
	 */
	protected AttributeInfo copyObject(AttributeInfo another) {
        if (another != null) {
            this._name = another._name;
            this._alias = another._alias;
            if (another._ownerClass != null)
                this._ownerClass = another._ownerClass;
            this._typeDefName = another._typeDefName;
            this._type = another._type;
            this._valueSize = another._valueSize;
            this._list = another._list;
            this._description = another._description;
            this._key = another._key;
            this._required = another._required;
            this._visible = another._visible;
            this._index = another._index;
            this._static = another._static;
            this._editable = another._editable;
            this._historical = another._historical;
            this._asset = another._asset;
            this._comparable = another._comparable;
            this._defaultValue = another._defaultValue;
            this._isOverloaded = another._isOverloaded || this._isOverloaded;
        }
        return this;
    }

    /**
     * Returns the column name in a TQL engine.<br>
     * This name has to be used to access to this value in execution of TQL statement
     */
    public String getColumnName() {
        // Computed lazily and cached, only when the name is longer than the owner class. For owner
        // "host" and name "host_ip" the owner plus one separator character is dropped, giving
        // "a_ip". A later name change does not refresh the cached value.
        if (_columnName == null && getName() != null && getOwnerClass() != null && getName().length() > getOwnerClass().length())
            setColumnName();
        return _columnName;
    }

    /**
     * Drops everything up to and including the first delimiter: "host_ip_v4" gives "a_ip_v4". With
     * no delimiter indexOf returns -1, so the whole name is kept: "ip" gives "a_ip".
     */
    public static String getColumnName(String attrName) {
        return new StringBuffer().append("a_").append(
                attrName.substring(attrName.indexOf(NAME_DELIMETER)+1)).toString();
    }

    private void setColumnName() {
        _columnName = new StringBuffer().append("a_").append(getName().substring(getOwnerClass().length()+1)).toString();
    }

    public boolean isOverloaded() {
        return _isOverloaded;
    }

    protected void setOverloaded(boolean isOverloaded) {
        this._isOverloaded = isOverloaded;
        // Only switching on changes the XML root, and only the plain ATTRIBUTE root; switching off
        // leaves the root as it was, and a partial override keeps its ATTRIBUTE_OVER_PART root.
        if (isOverloaded && XML_ROOT.equals(_xmlRoot)) {
            this._xmlRoot = XML_ROOT_OVER;
        }
    }

    boolean isPartial() {
        return overAttrs!=null;
    }

    /**
     * Three cases. A full source replaces all fields via copyObject. If both are partial, the
     * source's entries are merged into this table, and its values win on equal keys. If this is
     * full and the source partial, each non-null override goes through its setter. Type, size,
     * list and index cannot be overridden this way. Flag values must be Boolean, or the casts
     * throw ClassCastException.
     */
    void update(AttributeInfo another) {
        if (!another.isPartial()) {
            copyObject(another);
        } else if (isPartial()) {
            overAttrs.putAll(another.overAttrs);
        } else {
            Object newValue;
            if ((newValue=another.overAttrs.get(XML_ALIAS))!=null)
                setAlias((String)newValue);
            if ((newValue=another.overAttrs.get(XML_DESCRIPTION))!=null)
                setDescription((String)newValue);
            if ((newValue=another.overAttrs.get(XML_KEY))!=null)
                setKey((Boolean)newValue);
            if ((newValue=another.overAttrs.get(XML_REQUIRED))!=null)
                setRequired((Boolean)newValue);
            if ((newValue=another.overAttrs.get(XML_STATIC))!=null)
                setStatic((Boolean)newValue);
            if ((newValue=another.overAttrs.get(XML_VISIBLE))!=null)
                setVisible((Boolean)newValue);
            if ((newValue=another.overAttrs.get(XML_EDITABLE))!=null)
                setEditable((Boolean)newValue);
            if ((newValue=another.overAttrs.get(XML_HISTORICAL))!=null)
                setHistorical((Boolean)newValue);
            if ((newValue=another.overAttrs.get(XML_ASSET))!=null)
                setAsset((Boolean)newValue);
            if ((newValue=another.overAttrs.get(XML_COMPARABLE))!=null)
                setComparable((Boolean)newValue);
            // The stored override is passed through setDefaultValue, so a String is converted
            // according to this attribute's current type.
            if ((newValue=another.overAttrs.get(XML_DEFAULT_VALUE))!=null)
                setDefaultValue(newValue);
        }
    }

    /**
     * Applies this object's own override table to its fields; call it after all update merges are
     * done. Does nothing when the object is not partial.
     */
    void completeUpdating() {
        if (overAttrs!=null) {
            if (overAttrs.get(XML_ALIAS)!=null)
                setAlias((String)overAttrs.get(XML_ALIAS));
            if (overAttrs.get(XML_DESCRIPTION)!=null)
                setDescription((String)overAttrs.get(XML_DESCRIPTION));
            if (overAttrs.get(XML_KEY)!=null)
                setKey((Boolean)overAttrs.get(XML_KEY));
            if (overAttrs.get(XML_REQUIRED)!=null)
                setRequired((Boolean)overAttrs.get(XML_REQUIRED));
            if (overAttrs.get(XML_STATIC)!=null)
                setStatic((Boolean)overAttrs.get(XML_STATIC));
            if (overAttrs.get(XML_VISIBLE)!=null)
                setVisible((Boolean)overAttrs.get(XML_VISIBLE));
            if (overAttrs.get(XML_EDITABLE)!=null)
                setEditable((Boolean)overAttrs.get(XML_EDITABLE));
            if (overAttrs.get(XML_HISTORICAL)!=null)
                setHistorical((Boolean)overAttrs.get(XML_HISTORICAL));
            if (overAttrs.get(XML_ASSET)!=null)
                setAsset((Boolean)overAttrs.get(XML_ASSET));
            if (overAttrs.get(XML_COMPARABLE)!=null)
                setComparable((Boolean)overAttrs.get(XML_COMPARABLE));
            if (overAttrs.get(XML_DEFAULT_VALUE)!=null)
                setDefaultValue(overAttrs.get(XML_DEFAULT_VALUE));
        }
    }

    public int hashCode() {
        // Throws NullPointerException if the name was never set.
        return getName().hashCode();
    }

    public boolean equals(Object another) {
        boolean result = false;
        // Two attributes with the same name are equal even when their owner classes or types
        // differ.
        if (another!=null && another instanceof AttributeInfo)
            result = getName().equals(((AttributeInfo)another).getName());
        return result;
    }
    
    public String toString() {
        return toXmlString();
    }

    // XML Part

    public static final String XML_ROOT = "ATTRIBUTE";
    protected static final String XML_ROOT_OVER = "ATTRIBUTE_OVER";
    protected static final String XML_NAME = "ATTR_NAME";
    protected static final String XML_ALIAS = "DISPLAY_NAME";
    protected static final String XML_TYPE = "ATTR_TYPE";
    protected static final String XML_SIZE = "SIZE";
    protected static final String XML_LIST = "LIST";
    protected static final String XML_STATIC="STATIC";
    protected static final String XML_INDEX="INDEX";
    protected static final String XML_VISIBLE = "VISIBLE";
    protected static final String XML_KEY = "KEY";
    protected static final String XML_REQUIRED = "MANDATORY";
    protected static final String XML_EDITABLE = "READ_ONLY";
    protected static final String XML_HISTORICAL = "SAVE_HISTORY";
    protected static final String XML_DESCRIPTION = "DESCRIPTION";
    protected static final String XML_ASSET = "ASSET";
	protected static final String XML_COMPARABLE = "COMPARABLE";
	protected static final String XML_DEFAULT_VALUE = "DEFAULT_VALUE";

    private String _xmlRoot = XML_ROOT;
    public static final String OSH_CALSS = "attributeInfo";

    protected void setXmlRoot(String xmlRoot) {
        this._xmlRoot = xmlRoot;
    }

    /**
     * Writes name and type first, then only values that differ from the field defaults, so a plain
     * visible, editable attribute produces just a few XML attributes.
     */
    public String toXmlString(){
        ArrayList xmlAttrs = new ArrayList(20);
        xmlAttrs.add(new Object[]{XML_NAME, getName()});
        xmlAttrs.add(new Object[]{XML_TYPE, getTypeDefName()});
        if (!getName().equals(getAlias()))
            xmlAttrs.add(new Object[]{XML_ALIAS, getAlias()});
        // Size is written only for the type codes 4, 8 and 9; for other types it is dropped from
        // the XML.
        if (getType()==4 || getType() == 8 || getType()==9)
            xmlAttrs.add(new Object[]{XML_SIZE, new Integer(getValueSize())});
        if (isList())
            xmlAttrs.add(new Object[] {XML_LIST, Boolean.valueOf(isList())});
        if (isStatic())
            xmlAttrs.add(new Object[] {XML_STATIC, Boolean.valueOf(isStatic())});
        if (hasIndex())
            xmlAttrs.add(new Object[] {XML_INDEX, Boolean.valueOf(hasIndex())});
        if (!isVisible())
            xmlAttrs.add(new Object[] {XML_VISIBLE, Boolean.valueOf(isVisible())});
        if (isKey())
            xmlAttrs.add(new Object[] {XML_KEY, Boolean.valueOf(isKey())});
        // Uses the raw flag rather than isRequired, so a key attribute does not also get MANDATORY
        // written unless that flag was set itself.
        if (_required)
            xmlAttrs.add(new Object[] {XML_REQUIRED, Boolean.valueOf(_required)});
        // The XML name is READ_ONLY, so the value is the inverse: a non-editable attribute writes
        // true.
        if (!isEditable())
            xmlAttrs.add(new Object[] {XML_EDITABLE, Boolean.valueOf(!isEditable())});
        if (isHistorical())
            xmlAttrs.add(new Object[] {XML_HISTORICAL, Boolean.valueOf(isHistorical())});
        if (isAsset())
            xmlAttrs.add(new Object[] {XML_ASSET, Boolean.valueOf(isAsset())});
        if (isComparable())
            xmlAttrs.add(new Object[] {XML_COMPARABLE, Boolean.valueOf(isComparable())});
        if (getDescription()!=null && !getDescription().equals(""))
            xmlAttrs.add(new Object[]{XML_DESCRIPTION, getDescription()});
        if (getDefaultValue() != null) {
        	// Date defaults for type 5 are formatted back through DateParser; every other default
        	// object is written as is.
        	if (getType() == 5) {
        		xmlAttrs.add(new Object[]{XML_DEFAULT_VALUE, DateParser.parse((Date)getDefaultValue())});
        	}
        	else {
        		xmlAttrs.add(new Object[]{XML_DEFAULT_VALUE, getDefaultValue()});
        	}
        }

        // The root is ATTRIBUTE by default, ATTRIBUTE_OVER after setOverloaded(true), or whatever
        // setXmlRoot assigned.
        return XmlHelper.makeElement(_xmlRoot, null, xmlAttrs);
    }

    /**
     * Each parseXml overload delegates to BaseParser and casts the result, so XML whose root
     * yields another type throws ClassCastException.
     */
    public static AttributeInfo parseXml(InputStream xmlStream, boolean isZipped) throws DortanorIllegalParameterException {
        return (AttributeInfo) BaseParser.parseXml(xmlStream, isZipped);
    }

    public static AttributeInfo parseXml(InputStream xmlStream) throws DortanorIllegalParameterException {

        return (AttributeInfo) BaseParser.parseXml(xmlStream);
    }

    public static AttributeInfo parseXml(String xmlString, boolean isZipped) throws DortanorIllegalParameterException {

        return (AttributeInfo) BaseParser.parseXml(xmlString, isZipped);
    }

    public static AttributeInfo parseXml(String xmlString) throws DortanorIllegalParameterException {

        return (AttributeInfo) BaseParser.parseXml(xmlString);
    }

    public int compareTo(Object another) {
        // The raw Comparable overload casts, so comparing with a non-AttributeInfo throws
        // ClassCastException.
        return compareTo((AttributeInfo)another);
    }

    public int compareTo(AttributeInfo another) {
        // Orders alphabetically by name with String.compareTo; a null argument or null name throws
        // NullPointerException.
        return getName().compareTo(another.getName());
    }

    public ObjectStateHolder toOSHGui() throws DortanorException {
        // The GUI holder carries six values. It reports isRequired, which includes key attributes,
        // and the numeric type rather than the type-definition name.
        ObjectStateHolder osh = new ObjectStateHolder(OSH_CALSS, 6);
        osh.setAttribute(new AttributeStateHolder(XML_EDITABLE, Boolean.valueOf(isEditable())));
        osh.setAttribute(new AttributeStateHolder(XML_VISIBLE, Boolean.valueOf(isVisible())));
        osh.setAttribute(new AttributeStateHolder(XML_REQUIRED, Boolean.valueOf(isRequired())));
        osh.setAttribute(new AttributeStateHolder(XML_NAME, getName()));
        osh.setAttribute(new AttributeStateHolder(XML_ALIAS, getAlias()));
        osh.setAttribute(new AttributeStateHolder(XML_TYPE, new Integer(getType())));
        return osh;
    }

    /**
	 * The method checks if this attribute is a list or a blob
	 * 
	 */
	public boolean hasSeparateTable(){
		// True for list attributes and for blobs (type 10).
		return isList() || isBlob();
	}
	    
}
