package dortanor.common.system.knowledgebase;

import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.system.knowledgebase.xml.BaseParser;
import dortanor.common.system.types.vectors.StringVector;
import dortanor.common.utils.IDataToXml;
import dortanor.common.utils.xml.XmlHelper;

import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.apache.log4j.Category;

/**
 * Describes one class of the knowledge base: its own (private) attributes and methods, those it
 * overloads from an ancestor, its link to a single ancestor and its direct descenders keyed by
 * name. Lookups that miss locally walk up the ancestor chain, and removals walk down the descender
 * tree.
 */
public class ClassInfo implements Serializable, IDataToXml
{
    static Category cat = Category.getInstance(ClassInfo.class);

    private String _name;

    private String _alias;

    private ClassInfo _ancestor;

    private String _ancestorName;

    private boolean _object = true;

    private String _description;

    private boolean _sendEvent = true;

    private boolean _internal = false;
    
    private String _defaultIcon;

    private String _defaultShape;
    
    private String _tag;

    private String _labelPattern;

    private ShapeProperties _shape;
        
    private Hashtable _descenders = new Hashtable(0);

    private Hashtable _attributes = new Hashtable(0);

    private Hashtable _overloadedAttributes = new Hashtable(0);

    private Hashtable _methods = new Hashtable(0);

    private Hashtable _overloadedMethods = new Hashtable(0);

    private boolean _father;

    private IconProperties _icon;

    private boolean _twoSided;

    private String _tableName;

    private HashSet _labelAttrs;

    private MenuItem _menu;

    // XML Tags
    public static final String XML_ROOT = "CLASS";

    protected static final String XML_BASE = "BASE";

    protected static final String XML_NAME = "CLASS_NAME";

    protected static final String XML_ALIAS = "ALIAS";

    protected static final String XML_GROUP = "CLASS_TYPE";

    protected static final String XML_TWO_SIDED = "IS_TWO_SIDED";

    protected static final String XML_DEPLOYMENT = "DEPLOYMENT";

    protected static final String XML_SEND_EVENT = "SEND_EVENT";

    protected static final String XML_PRESENTATION = "PRESENTATION";

    protected static final String XML_DESCRIPTION = "DESCRIPTION";

    protected static final String XML_DEFAULT_ICON = "DEFAULT_ICON";

    protected static final String XML_DEFAULT_SHAPE = "DEFAULT_SHAPE";

    protected static final String XML_TAG = "TAGS";
    
    protected static final String XML_LABEL = "LABEL";

    protected static final String XML_INTERNAL = "INTERNAL";
    
    protected static final String XML_INHERITANCE = "INHERITANCE";

    protected static final String XML_ANCESTOR = "INHERIT_FROM";

    protected static final String XML_ATTRIBUTES = "ATTRIBUTES";

    protected static final String XML_OVERLOAD_ATTRIBUTES = "ATTRIBUTES_OVER";

    protected static final String XML_METHODS = "METHODS";

    protected static final String XML_OVERLOAD_METHODS = "METHODS_OVER";

    // Tags values
    protected static final String GROUP_OBJECT = "OBJECT";

    protected static final String GROUP_LINK = "LINK";

    /**
     * Name of the class info
     * @return classinfo name
     */
    public String getName()
    {
        return _name;
    }

    /**
     * Sets the name and the derived table name.
     * @param name class info name
     */
    protected void setName(String name)
    {
        _name = name;
        // The table name is derived only here. Changing _name any other way would leave the table
        // name stale.
        _tableName = getTableName(name);
    }

    /**
     * Get the class info alias, the name when no alias is set.
     * @return alias class name 
     */
    public String getAlias()
    {
        // With no alias set, the name is returned, so the alias is never null while the name is
        // set. toXmlString depends on this to omit an alias equal to the name.
        return _alias != null ? _alias : getName();
    }

    /**
     * Set the alias for this class.
     * @param alias
     */
    protected void setAlias(String alias)
    {
        _alias = alias;
    }

    /**
     * Checks if this instance is an object 
     * @return true/false
     */
    public boolean isObject()
    {
        return _object;
    }

    /**
     * Sets this instance as an object or a link
     * @param object
     */
    protected void setObject(boolean object)
    {
        _object = object;
    }

    /**
     * Gets the classInfo's description 
     * @return description
     */
    public String getDescription()
    {
        return _description;
    }

    /**
     * Sets the classInfo's description
     * @param description
     */
    protected void setDescription(String description)
    {
        _description = description;
    }

    /**
     * Sets the ancestor for this classInfo, the ancestor is the parent instance
     * of this instance
     * @param ancestor
     */
    protected void setAncestor(ClassInfo ancestor)
    {
        // This call completes the overloaded attributes and methods from the ancestor. It only has
        // an effect on entries already present, so the overloads must be loaded before the
        // ancestor is set. A null ancestor only clears the link and leaves the object/link flag
        // untouched.
        _ancestor = ancestor;
        if(ancestor != null)
        {
            // the link class is never an object, the others follow their ancestor
            if("link".equals(getName()))
            {
                setObject(false);
            }
            else
            {
                setObject(ancestor.isObject());
            }
            
            /* For each overloaded attribute of this class we search the same attribute in the ancestor.
             * When it is found, the information of the overloaded attribute is completed from it.
             */
            Iterator iter = _overloadedAttributes.values().iterator();
            while(iter.hasNext())
            {
                AttributeInfo newAttr = (AttributeInfo)iter.next();
                // Taking in consideration that the attribute is a part of a class in partial mode, copy its info
                if(newAttr.isPartial())
                {
                    // The partial attribute is filled in place from whatever the ancestor chain
                    // resolves, which may be an attribute defined further up than the direct
                    // ancestor.
                    AttributeInfo sourceAttr = ancestor.getAttribute(newAttr.getName());
                    if(sourceAttr != null) 
                    {
                        newAttr.copyObject(sourceAttr);
                        newAttr.completeUpdating();
                    }
                    else
                    {
                        cat.warn("Overloaded attribute <"+newAttr.getName()+"> wasn't found in parent class");
                    }
                }
                // An overloaded attribute without owner class takes the owner of the ancestor's attribute
                if(newAttr.getOwnerClass() == null)
                {
                    AttributeInfo attrInfo = ancestor.getAttribute(newAttr.getName());
                    if(attrInfo != null)
                    {
                        newAttr.setOwnerClass(attrInfo.getOwnerClass());
                        newAttr.setOverloaded(true);
                    }
                }
            }
            
            iter = _overloadedMethods.values().iterator();
            while(iter.hasNext())
            {
                MethodInfo newMethod = (MethodInfo)iter.next();
                // Taking in consideration that the method is a part of a class in partial mode, copy its info
                if(newMethod.isPartial())
                {
                    // Methods get no owner fix-up here, unlike attributes.
                    MethodInfo sourceMethod = ancestor.getMethod(newMethod.getName());
                    if(sourceMethod != null) 
                    {
                        newMethod.copyObject(sourceMethod);
                        newMethod.completeUpdating();
                    }
                    else
                    {
                        cat.warn("Overloaded method <"+newMethod.getName() + "> wasn't found in parent class");
                    }
                }
            }
        }
    }

    /**
     * @see #setAncestor
     * @return
     */
    public ClassInfo getAncestor()
    {
        return _ancestor;
    }

    /**
     * Sets the classInfo's ancestor by name, used while the ancestor instance is not set.
     * @param ancestorName
     */
    protected void setAncestorName(String ancestorName)
    {
        _ancestorName = ancestorName;
    }

    /**
     * The name of the ancestor, in case this class has no ancestor
     * it will return null.
     * @return
     */
    public String getAncestorName()
    {
        if(getAncestor() !=  null)
            return getAncestor().getName();
        else
            return _ancestorName;
    }
    
    /**
     * Recursively returns a collection containing all the ancestors from this classInfo
     * @return collection of the classInfos starting by the root of the inheritance tree and ending with this one.
     */
    public Collection getAncestorAll()
    {
    	 // The recursion reaches the root first and each level appends itself on the way back. For
    	 // root A, B extending A and C extending B, C returns [A, B, C].
    	 Collection result;
         if(getAncestor() == null)
         {
             result = new ArrayList();
         }
         else
         {
             result = getAncestor().getAncestorAll();
         }
         result.add(this);
         
         return result;
    }

    /**
     * In case true, every change in this class instance will generate an event.
     * @return true/false
     */
    public boolean isSendEvent()
    {
        return _sendEvent;
    }

    /**
     * Sets if the object send or not events.
     * @param sendEvent
     */
    protected void setSendEvent(boolean sendEvent)
    {
        _sendEvent = sendEvent;
    }
    
    /**
     * If true this object exists in the knowledgeBase, but we don't want to show it in the
     * GUI.
     * @return true/false
     */
    public boolean isInternal()
    {
    	return _internal;
    }
    
    /**
     * Sets if this object must be or not visible in the GUI.
     * @param internal
     */
    protected void setInternal(boolean internal)
    {
    	_internal = internal;
    }

    /**
     * Get the name of default icon that each instance of this classInfo must have.
     * @return iconName
     */
    public String getDefaultIcon()
    {
        // This falls back to the class name, so the result is null only when the name is null.
        return _defaultIcon != null ? _defaultIcon : getName();
    }

    /**
     * Sets the default icon for this classInfo
     * @param icon
     */
    protected void setDefaultIcon(String icon)
    {
        _defaultIcon = icon;
    }

    /**
     * Get the name of the default shape that each instance of this classInfo must have
     * @return shapeName
     */
    public String getDefaultShape()
    {
        // This falls back to the class name, so the result is null only when the name is null.
        return _defaultShape != null ? _defaultShape : getName();
    }

    /**
     * Sets the default shape for this classInfo.
     * @param shape
     */
    protected void setDefaultShape(String shape)
    {
        _defaultShape = shape;
    }
    
    /**
     * List of tags of the class separated by ','
     * @return tags
     */
    public String getTag()
    {
    	return _tag ;
    }
    
    /**
     * Sets the tags of the class, separated by ','
     * @param tag
     */
    protected void setTag(String tag)
    {
		_tag = tag;
	}
    
    /**
     * Returns the label pattern in form of <function>'('[<attribute>[','<attribute>...]|<string>[,<string>...]]')'
     * @return labelPattern
     */
    public String getLabelPattern()
    {
    	return _labelPattern;
    }
    
    /**
     * Sets the labelPattern for this class
     * @param labelPattern
     */
    protected void setLabelPattern(String labelPattern)
    {
    	_labelPattern = labelPattern;
    }

    /**
     * represents the shape properties
     * @return shapeProperties
     */
    public ShapeProperties getShapeProperties()
    {
        return _shape;
    }

    /**
     * Sets shape properties
     * @param shape
     */
    protected void setShapeProperties(ShapeProperties shape)
    {
        _shape = shape;
    }
    
    /**
     * Verifies the property of a classInfo, in case is father it can have related classInfo.
     * @return true when has related classes
     */
    public boolean isFather()
    {
        return _father;
    }

    /**
     * Put this classInfo as father
     */
    void setFather(boolean father)
    {
        _father = father;
    }
    
    /**
     * Gets the icon properties for this classInfo
     * @return iconProperties
     */
    public IconProperties getIconProperties()
    {
        return _icon;
    }

    /**
     * Sets the icon properties for this classInfo
     * @param icon
     */
    protected void setIconProperties(IconProperties icon)
    {
        _icon = icon;
    }

    /**
     * Gets the two sided property of this class.
     * @return true/false
     */
    public boolean isTwoSided()
    {
        return _twoSided;
    }

    /**
     * Sets if the link is or not two sided
     * @param twoSided The twoSided to set.
     */
    protected void setTwoSided(boolean twoSided)
    {
        _twoSided = twoSided;
    }
    
    /**
     * Verify if this instance has or not descenders.
     * @return true|false
     */
    public boolean isLeaf()
    {
    	// A class counts as a leaf when it has no direct descenders.
    	return _descenders.isEmpty();
    }
    
    /**
     * Get this classInfo name to be used in the data base.
     * Needs to start with a letter, so we attach the app_ at the beginning of the
     * class name.
     * @return
     */
    public String getTableName()
    {
    	return _tableName;
    }
    
    /**
     * Static implementation for the previous method.
     * @param className
     * @return className
     * @see #getTableName()
     */
    public static String getTableName(String className)
    {
        // Prefixing guarantees the table name starts with a letter; for example, class "host" maps
        // to table "app_host". A null name gives "app_null".
        return "app_" + className;
    }

    /**
     * Check if the classInfo is equal to another classInfo, simple implementation this
     * will verify if they have the same name.
     * @param another
     * @return true/false
     */
    public boolean equals(Object another)
    {
        return (another instanceof ClassInfo) && equals((ClassInfo)another);
    }
    
    /**
     * Check if the classInfo is equal to another classInfo, simple implementation this
     * will verify if they have the same name.
     * @param another
     * @return true/false
     */
    public boolean equals(ClassInfo another)
    {
    	boolean result = false;
    	if(another != null)
    	{
    		// Identity is the class name only. Two instances with different contents but the same
    		// name compare equal.
    		result = getName().equals(another.getName());
    	}
        
        return result;
    }

    /**
     * Overloads the toString method to return the XML string.
     * @see #toXmlString
     */
    public String toString()
    {
        return toXmlString();
    }
    
    /**
     * Obtains the menu for this object result, if the classInfo doesn't have menu for it's results
     * the menu from the ancestor's classInfo will be returned.
     * @return Menu items associated with ClassInfo
     */
    public MenuItem getMenu()
    {
        // This is resolved up the ancestor chain. The nearest class with its own menu wins, and
        // null is returned only if no class in the chain has one.
        MenuItem menu = _menu;
        if(menu == null && getAncestor() != null)
        {
            menu = getAncestor().getMenu();
        }
        return menu;
    }  
    
    /**
     * Verifies if the ClassInfo has menu for it's result.
     * @return true if has, otherwise false.
     */
    public boolean hasMenu()
    {
        // This only reports this class's own menu; an inherited one does not count.
        return _menu != null;
    }
    
    /**
     * Sets the menu for the result, in case the menu is different from null, we set it's name to the same
     * name of the ClassInfo, so we know what are it's results.
     * @param menu items.
     */
    protected void setMenu(MenuItem menu)
    {
        // The menu is renamed to this class's name. The menu's owner can therefore be read from
        // the menu itself, and the same instance must not be shared between classes.
        _menu = menu;
        if(_menu != null)
        {
            _menu.setName(getName());
        }
    }

    /**
     * Get a specific attribute information, when the attribute was overloaded
     * we are taking the more instant information.
     * @param attrName
     * @return
     */
    public AttributeInfo getAttribute(String attrName)
    {
        // Lookup order is: private first, then overloaded, then the ancestor chain. A class's own
        // definition therefore hides an overload of the same name, and both hide the inherited
        // one.
        AttributeInfo attrInfo = (AttributeInfo)_attributes.get(attrName);
        if(attrInfo == null)
        {
            attrInfo = (AttributeInfo)_overloadedAttributes.get(attrName);
            if((attrInfo == null) && (getAncestor() != null))
            {
                attrInfo = getAncestor().getAttribute(attrName);
            }
        }
        return attrInfo;
    }
    
    /**
     * Adds the attribute information to the classinfo.
     * @param attrInfo
     */
    protected void setAttribute(AttributeInfo attrInfo)
    {
        if(attrInfo != null)
        {
            //In case the attribute is defined in a different class of this classInfo instance
            // we need to consider that it's overloaded.
            if((attrInfo.getOwnerClass() != null) && (!attrInfo.getOwnerClass().equals(getName())))
            {
                addOverloadedAttribute(attrInfo);
            }
            else
            {
                AttributeInfo oldAttr = (AttributeInfo)_attributes.get(attrInfo.getName());
                if(oldAttr == null)
                {
                    addPrivateAttribute(attrInfo);
                }
                else
                {   
                    // A duplicate private attribute does not replace the stored instance. The
                    // existing object is updated, so references held elsewhere stay valid.
                    oldAttr.update(attrInfo);
                }
            }
        }
    }
    
    /**
     * Verifies if the specified attribute is or not in this or one of the ancestors.
     * @param attrName
     * @return true if and only if the attribute is found in one of the ancestors including 
     * the attributes from which the matter classinfo is overloaded.
     * otherwise false.
     */
    public boolean hasAttribute(String attrName)
    {
    	boolean result = false;
    	if(attrName != null)
		{
	    	// A non-short-circuit | is used, so both maps are always checked. The result is the
	    	// same as with ||.
	    	result = _attributes.containsKey(attrName) | _overloadedAttributes.containsKey(attrName);
	    	if((getAncestor() != null) && (!result))
	        {
	            result = getAncestor().hasAttribute(attrName);
	        }
		}
		return result;
	}
    
    /**
     * Adds an already created attribute to the private container.
     * @param attrInfo
     */
    protected void addPrivateAttribute(AttributeInfo attrInfo)
    {
        // Adding as private always claims ownership, overwriting any owner the attribute already
        // had.
        attrInfo.setOwnerClass(getName());
        _attributes.put(attrInfo.getName(), attrInfo);
    }

    /**
     * Adds all attributes from the collection to the private container. 
     * @param attrColl
     */
    protected void addPrivateAttributeAll(Collection attrColl)
    {
        if(attrColl != null)
        {
            Iterator iter = attrColl.iterator();
            while(iter.hasNext())
            {
                addPrivateAttribute((AttributeInfo)iter.next());
            }
        }
    }
    
    /**
     * Adds an already created attribute to the overloaded container.
     * @param attrInfo
     */
    protected void addOverloadedAttribute(AttributeInfo attrInfo)
    {
        // A second overload of the same name in this class is merged into the first instead of
        // replacing it.
        if(_overloadedAttributes.get(attrInfo.getName()) != null)
        {
            updateOverloadedAttribute(attrInfo);
        }
        else
        {
            overloadAttribute(attrInfo);
        }
    }
    
    /**
     * Adds all already created attributes to the overloaded container.
     * @param attrColl
     */
    protected void addOverloadedAttributeAll(Collection attrColl)
    {
        if(attrColl != null)
        {
            Iterator iter = attrColl.iterator();
            while(iter.hasNext())
            {
                addOverloadedAttribute((AttributeInfo)iter.next());
            }
        }
    }
    
    /**
     * Updates an already overloaded attribute, in case we have the same attribute overloaded twice
     * in the same class we are keeping the more recent attribute.
     * @param attrInfo
     */
    private void updateOverloadedAttribute(AttributeInfo attrInfo)
    {
        AttributeInfo source = (AttributeInfo)_overloadedAttributes.get(attrInfo.getName());
        source.update(attrInfo);
    }
    
    /**
     * Overloads an attribute, we search the attribute from the ancestor and we update
     * it with the most recent information.
     * @param attrInfo
     */
    private void overloadAttribute(AttributeInfo attrInfo)
    {
        //Without an ancestor there is nothing to look up, the attribute is kept as it is.
        if(getAncestor() == null)
        {
            // Without an ancestor there is nothing to merge with. The incoming instance itself is
            // stored and flagged, and setAncestor may complete it later.
            _overloadedAttributes.put(attrInfo.getName(), attrInfo);
            attrInfo.setOverloaded(true);
        }
        else
        {
            AttributeInfo oldAttr = getAncestor().getAttribute(attrInfo.getName());
            if(oldAttr != null)
            {
                // A fresh instance is built so the ancestor's AttributeInfo is never modified by
                // the overload. Ancestor data is copied only for partial attributes; otherwise
                // only the incoming values are applied. The owner stays that of the ancestor's
                // attribute.
                AttributeInfo newAttr = new AttributeInfo();
                newAttr.setName(attrInfo.getName());
                if(attrInfo.isPartial())
                {
                    newAttr.copyObject(oldAttr);
                }
                newAttr.update(attrInfo);
                newAttr.setOwnerClass(oldAttr.getOwnerClass());
                _overloadedAttributes.put(newAttr.getName(), newAttr);
                newAttr.setOverloaded(true);
            }
            else
            {
                // An overload with no matching attribute in the ancestor chain is dropped, and
                // only a warning is logged.
                cat.warn("Attribute " + attrInfo.getName()+ " wasn't found");
            }
        }
    }
    
    /**
     * Removes the attribute from the class.
     * All descenders are checked to make sure they aren't overloading this attribute. 
     * @param attrName
     * @see #update
     */
    protected void removeAttribute(String attrName)
    {
        // The name is dropped from both the private and the overloaded containers. The removal
        // then recurses into every descender, so no subclass keeps an overload of an attribute
        // that no longer exists up the chain.
        _attributes.remove(attrName);
        _overloadedAttributes.remove(attrName);
        
        Iterator iter = _descenders.values().iterator();
        while(iter.hasNext())
        {
            ((ClassInfo)iter.next()).removeAttribute(attrName);
        }
    }

    /**
     * Returns a collection with all the attributes from this classinfo and it's ancestors.
     * this also contains the overloaded ones from the original class
     * @return  
     */
    public Collection getAttributeAll()
    {
        // Ancestor attributes are added after this class's own. When two AttributeInfo objects
        // compare equal, the HashSet keeps the one already present, so this class's version wins.
        // Iteration order is unspecified.
        Collection result = new HashSet(getPrivateAttributes());
        result.addAll(getOverloadedAttributes());
        if(getAncestor() != null)
        {
            result.addAll(getAncestor().getAttributeAll());
        }
        
        return result;
    }

    /**
     * Return a collection of the private attributes
     * @return
     */
    public Collection getPrivateAttributes()
    {
        return _attributes.values();
    }

    /**
     * Return a collection of the overloaded attributes
     * @return
     */
    public Collection getOverloadedAttributes()
    {
        return _overloadedAttributes.values();
    }

    /**
     * Return a collection of the attributes with a key flag set as 'true'
     * @return
     */
    public Collection getKeyAttributes()
    {
        Vector result = new Vector();

        Iterator iter = getAttributeAll().iterator();
        AttributeInfo nextAttr;
        while(iter.hasNext())
        {
            nextAttr = (AttributeInfo)iter.next();
            if(nextAttr.isKey())
            {
                result.add(nextAttr);
            }
        }

        return result;
    }

    /**
     * Return a collection of the required attributes of this class
     * @return requiredAttrs
     */
    public Collection getRequiredAttributes()
    {
        Vector result = new Vector();

        Iterator iter = getAttributeAll().iterator();
        AttributeInfo nextAttr;
        while(iter.hasNext())
        {
            nextAttr = (AttributeInfo)iter.next();
            if(nextAttr.isRequired())
            {
                result.add(nextAttr);
            }
        }

        return result;
    }
    
    /**
     * Return a collection of the static attributes
     * @return
     */
    public Collection getDynamicAttributes()
    {
        Vector result = new Vector();

        Iterator iter = getAttributeAll().iterator();
        AttributeInfo nextAttr;
        while(iter.hasNext())
        {
            nextAttr = (AttributeInfo)iter.next();
            if(nextAttr.isStatic())
            {
                result.add(nextAttr);
            }
        }
        
        return result;
    }

    /**
     * Sets all attributes from the collection, existing attributes are updated.
     * @param attrs
     */
    protected void setAttributes(Collection attrs)
    {
        Iterator iter = attrs.iterator();
        while(iter.hasNext())
        {
            setAttribute((AttributeInfo)iter.next());
        }
    }
    
    /**
     * Verifies if the attribute is part of the label decided in the label function of the class, 
     * @param attrName
     * @return true if the attribute is part of the label otherwise false
     */
    public boolean isAttributePartOfLabel(String attrName)
    {
        if(getLabelAttrSet() == null)
        {
            initLabelAttrsSet();
        }
        return getLabelAttrSet().contains(attrName);
    }
    
    /**
     * Number of attributes in the label function of this class.
     * @return countLabel
     */
    public int countAttrInLabelFunction()
    {
    	// This goes through getLabelAttrSet, so the set is built on first use here as well.
    	return getLabelAttrSet().size();
    }
    
    /**
     * Resets the set of the attributes that belong to the label function.
     * We force the set to be recreated when the method getLabelAttrSet is invoked.
     */
    private void resetLabelAttrSet()
    {
    	_labelAttrs = null;
    }
    
    /**
     * Returns the element set that contains the names of the attributes part of the label function.
     * @return set
     */
    public Collection getLabelAttrSet()
    {
        // The set is built lazily and cached. It is dropped by resetLabelAttrSet when the label
        // pattern changes.
        if(_labelAttrs == null)
        {
            initLabelAttrsSet();
        }
    	return _labelAttrs;
    }
    
    /**
     * Initializes the label set of attributes
     */
    private void initLabelAttrsSet()
    {
        _labelAttrs = new HashSet();
        // A null or empty pattern leaves the set empty, so no attribute is part of the label.
        if(getLabelPattern() != null && !getLabelPattern().equals(""))
        {
    	    Iterator iter = getAttributeAll().iterator();
    	    AttributeInfo attrInfo;
    	    while(iter.hasNext())
    	    {
    	        attrInfo = (AttributeInfo)iter.next();
    	        // Matching is a plain substring test on the pattern text. Any attribute whose name
    	        // appears anywhere in the pattern is counted, including inside a longer word or a
    	        // literal string. With pattern "concat(ip_address)", both "ip_address" and
    	        // "address" would match.
    	        if(getLabelPattern().indexOf(attrInfo.getName()) > -1)
    	        {
    	            _labelAttrs.add(attrInfo.getName());
    	        }
    	    }
        }
    }
    
    /**
     * Returns all the attribute names starting with the current classInfo and comprising
     * all the ancestor in order of the inheritance.
     * @return All the attributes of the class + it's ancestors.
     */
    public StringVector getAttributeNamesSortedByClass()
    {
        // Only this class's private names are taken here, not its overloads. They are sorted
        // within this class and appended after all ancestor names. For example, A has {z, a} and B
        // extends A with {c, b}, so B returns [a, z, b, c].
        StringVector privateAttrs = new StringVector();
        Iterator iter = getPrivateAttributes().iterator();
        while(iter.hasNext())
        {
            privateAttrs.add(((AttributeInfo)iter.next()).getName());
        }
        
        // the names are sorted alphabetically within each class
        privateAttrs.sort();
        StringVector result = null;
        
        if(getAncestor() != null)
        {
            // The vector returned by the ancestor is freshly built by that call, so appending to
            // it does not affect the ancestor.
            result = getAncestor().getAttributeNamesSortedByClass();
            result.addAll(privateAttrs);
        }
        else
        {
            result = privateAttrs;
        }

        return result;
    }

    /**
     * Get a specific method information, when the method was overloaded
     * we are taking the more instant information.
     * @param methodName
     * @return MethodInfo
     */
    public MethodInfo getMethod(String methodName)
    {
        // Same lookup order as getAttribute: private, then overloaded, then the ancestor chain.
        MethodInfo methodInfo = (MethodInfo)_methods.get(methodName);
        if(methodInfo == null)
        {
            methodInfo = (MethodInfo)_overloadedMethods.get(methodName);
            if((methodInfo == null) && (getAncestor() != null))
            {
                methodInfo = getAncestor().getMethod(methodName);
            }
        }
        return methodInfo;
    }
   
    /**
     * Adds the Method information to the classinfo.
     * @param methodInfo
     */
    protected void setMethod(MethodInfo methodInfo)
    {
        if(methodInfo != null)
        {
            //In case the method is defined in a different class of this classInfo instance
            // we need to consider that it's overloaded.
            if((methodInfo.getOwnerClass() != null) && (!methodInfo.getOwnerClass().equals(getName())))
            {
                addOverloadedMethod(methodInfo);
            }
            else
            {
                MethodInfo oldAttr = (MethodInfo)_methods.get(methodInfo.getName());
                if(oldAttr == null)
                {
                    addPrivateMethod(methodInfo);
                }
                else
                {   
                    oldAttr.update(methodInfo);
                }
            }
        }
    }
    
    /**
     * Verifies if the specified method is or not in this or one of the ancestors.
     * @param methodName
     * @return true if and only if the method is found in one of the ancestors including 
     * the methods from which the matter classinfo is overloaded.
     * otherwise false.
     */
    public boolean hasMethod(String methodName)
    {
    	boolean result = false;
    	if(methodName != null)
		{
	    	result = _methods.containsKey(methodName) | _overloadedMethods.containsKey(methodName);
	    	if((getAncestor() != null) && (!result))
	        {
	            result = getAncestor().hasMethod(methodName);
	        }
		}
		
		return result;
	}
    
    /**
     * Adds an already created method to the private container.
     * @param methodInfo
     */
    protected void addPrivateMethod(MethodInfo methodInfo)
    {
        // Adding as private always claims ownership, overwriting any owner the method already had.
        methodInfo.setOwnerClass(getName());
        _methods.put(methodInfo.getName(), methodInfo);
    }
    
    /**
     * Adds an already created method to the overloaded container.
     * @param methodInfo
     */
    protected void addOverloadedMethod(MethodInfo methodInfo)
    {
        if(_overloadedMethods.get(methodInfo.getName()) != null)
        {
            updateOverloadedMethod(methodInfo);
        }
        else
        {
            overloadMethod(methodInfo);
        }
    }
    
    /**
     * Updates an already overloaded method, in case we have the same method overloaded twice
     * in the same class we are keeping the more recent method.
     * @param methodInfo
     */
    private void updateOverloadedMethod(MethodInfo methodInfo)
    {
        MethodInfo source = (MethodInfo)_overloadedMethods.get(methodInfo.getName());
        source.update(methodInfo);

    }
    
    /**
     * Overloads a method, we search the method from the ancestor and we update
     * it with the most recent information.
     * @param methodInfo
     */
    private void overloadMethod(MethodInfo methodInfo)
    {
        if(getAncestor() == null)
        {
            // Without an ancestor the incoming method is stored as is, and unlike attributes it is
            // not flagged as overloaded.
            _overloadedMethods.put(methodInfo.getName(), methodInfo);
        }
        else
        {
            MethodInfo oldAttr = getAncestor().getMethod(methodInfo.getName());
            if(oldAttr != null)
            {
                // Unlike attributes, the ancestor's method is always copied first, whether or not
                // the incoming one is partial. The incoming values are then applied on top.
                MethodInfo newMethod = new MethodInfo();
                newMethod.setName(methodInfo.getName());
                newMethod.copyObject(oldAttr);
                newMethod.update(methodInfo);
                _overloadedMethods.put(newMethod.getName(), newMethod);
            }
            else
            {
                // An overload with no matching method up the chain is dropped with only a warning.
                cat.warn("Method " + methodInfo.getName() + " wasn't found");
            }
        }
    }
    
    /**
     * Removes the method from the class.
     * All descenders are checked to make sure they aren't overloading this method. 
     * @param methodName
     * @see #update
     */
    protected void removeMethod(String methodName)
    {
        // The name is dropped from both the private and the overloaded containers. The removal
        // then recurses into every descender, so no subclass keeps an overload of a method that is
        // gone.
        _methods.remove(methodName);
        _overloadedMethods.remove(methodName);
        
        Iterator iter = _descenders.values().iterator();
        while(iter.hasNext())
        {
            ((ClassInfo)iter.next()).removeMethod(methodName);
        }
    }
    
    /**
     * Returns a collection with all the methods from this classinfo and it's ancestors.
     * this also contains the overloaded ones from the original class
     * @return  
     */
    public Collection getMethodAll()
    {
        // Ancestor methods are added last. An element that compares equal to one already present
        // is not replaced, so this class's version is kept.
        Collection result = new HashSet(getPrivateMethods());
        result.addAll(getOverloadedMethods());
        
        if(getAncestor() != null)
        {
            result.addAll(getAncestor().getMethodAll());
        }
        
        return result;
    }
    
    /**
     * Return a collection of the private methods
     * @return
     */
    public Collection getPrivateMethods()
    {
        return _methods.values();
    }
    
    /**
     * Return a collection of the overloaded methods
     * @return
     */
    public Collection getOverloadedMethods()
    {
        return _overloadedMethods.values();
    }
    
    /**
     * Sets all methods from the collection, existing methods are updated.
     * @param methods
     */
    protected void setMethods(Collection methods)
    {
        Iterator iter = methods.iterator();
        while(iter.hasNext())
        {
            setMethod((MethodInfo)iter.next());
        }
    }
    
    /**
     * Returns all the method names starting with the current classInfo and comprising
     * all the ancestor in order of the inheritance.
     * @return All the methods of the class + it's ancestors.
     */
    public StringVector getMethodNamesSortedByClass()
    {
        // Only private method names are included. They are sorted per class and appended after the
        // ancestors' names, so the root's methods come first.
        StringVector privateAttrs = new StringVector();
        Iterator iter = getPrivateMethods().iterator();
        while(iter.hasNext())
        {
            privateAttrs.add(((MethodInfo)iter.next()).getName());
        }
        
        // the names are sorted alphabetically within each class
        privateAttrs.sort();
        StringVector result = null;
        
        if(getAncestor() != null)
        {
            result = getAncestor().getMethodNamesSortedByClass();
            result.addAll(privateAttrs);
        }
        else
        {
            result = privateAttrs;
        }

        return result;
    }
    
    /**
     * Check if this classInfo is derived from the specified className
     * @param className
     * @return true/false
     */
    public boolean isDerivedFrom(String className)
    {
        // The class itself counts as derived from its own name. The check then walks every
        // ancestor up to the root.
        if(_name.equals(className))
        {
            return true;
        }
        else
        {
            if(_ancestor != null)
            {
                return _ancestor.isDerivedFrom(className);
            }
            else
            {
                return false;
            }
        }
    }
    
    /**
     * Get a list of all the descenders for this classInfo
     * @return all direct descenders
     */
    public Collection getDirectDescenders()
    {
        return _descenders.values();
    }
    
    /**
     * Get a list of all the descenders for this classinfo including the descenders
     * of it's descenders. 
     * @return all descenders
     */
    public Collection getDescenders()
    {
        ArrayList result = new ArrayList();
        ClassInfo desc;
        Iterator iter = getDirectDescenders().iterator();
        while(iter.hasNext())
        {
            desc = (ClassInfo)iter.next();
            result.add(desc);
            // The walk is depth-first preorder: each descender is followed by its whole subtree
            // before its next sibling.
            result.addAll(desc.getDescenders());
        }
        
        return result;
    }
    
    /**
     * Adds the specified descender to the list of descenders for this classInfo
     * @param descender
     */
    void addDescender(ClassInfo descender)
    {
        if(descender != null)
        {
            // Descenders are keyed by name, so adding a second class with the same name replaces
            // the first, and a null descender is ignored.
            _descenders.put( descender.getName(), descender);
        }
    }
    
    /**
     * Removes the descender from the descender's list
     * @param descenderName
     */
    void removeDescender(String descenderName)
    {
        _descenders.remove(descenderName);
    }
    
    /**
     * Get the string representation of this class in the XML format.
     * @return xmlString
     */
	public String toXmlString()
    {
        StringBuffer xml = new StringBuffer(XmlHelper.openElement(XML_ROOT));
        // Base Information
        xml.append(XmlHelper.openElement(XML_BASE));
        xml.append(XmlHelper.makeElement(XML_NAME, getName()));
        if(!getName().equals(getAlias()))
            xml.append(XmlHelper.makeElement(XML_ALIAS, getAlias()));
        // isObject chooses between the two group values. setAncestor sets it from the ancestor,
        // except for the class named "link".
        xml.append(XmlHelper.makeElement(XML_GROUP, (isObject() ? GROUP_OBJECT : GROUP_LINK)));
        // Irrelevant for Objects will be ignored.
        if(isTwoSided()) xml.append(XmlHelper.makeElement(XML_TWO_SIDED, isTwoSided()));
        xml.append(XmlHelper.closeElement(XML_BASE));
        // Deployment Information
        xml.append(XmlHelper.openElement(XML_DEPLOYMENT));
        // default value for the sendEvent is true.
        if(!isSendEvent()) xml.append(XmlHelper.makeElement(XML_SEND_EVENT, isSendEvent()));
        // The internal flag is written only when true.
        if(isInternal()) xml.append(XmlHelper.makeElement(XML_INTERNAL, isInternal()));
        xml.append(XmlHelper.closeElement(XML_DEPLOYMENT));
        // Presentation Information
        xml.append(XmlHelper.openElement(XML_PRESENTATION));
        if(getDescription() != null) xml.append(XmlHelper.makeElement(XML_DESCRIPTION, getDescription()));
        if(getTag() != null) xml.append(XmlHelper.makeElement(XML_TAG, getTag()));
        if(getLabelPattern() != null) xml.append(XmlHelper.makeElement(XML_LABEL, getLabelPattern()));
        if(getDefaultIcon() != null) xml.append(XmlHelper.makeElement(XML_DEFAULT_ICON, getDefaultIcon()));
        if(getDefaultShape() != null)
            xml.append(XmlHelper.makeElement(XML_DEFAULT_SHAPE, getDefaultShape()));
        
        xml.append(XmlHelper.closeElement(XML_PRESENTATION));
        // Inheritance Information
        xml.append(XmlHelper.openElement(XML_INHERITANCE));
        // This is written as a name. If no ancestor instance is set, the stored ancestor name is
        // used instead.
        if(getAncestorName() != null) 
            xml.append(XmlHelper.makeElement(XML_ANCESTOR, getAncestorName()));
        xml.append(XmlHelper.closeElement(XML_INHERITANCE));
        // Attributes
        if(!getPrivateAttributes().isEmpty())
        {
            xml.append(XmlHelper.openElement(XML_ATTRIBUTES));
            for(Iterator iter = getPrivateAttributes().iterator(); iter.hasNext(); )
            {
                xml.append(((AttributeInfo)iter.next()).toXmlString());
            }
            xml.append(XmlHelper.closeElement(XML_ATTRIBUTES));
        }
        
        if(!getOverloadedAttributes().isEmpty())
        {
            xml.append(XmlHelper.openElement(XML_OVERLOAD_ATTRIBUTES));
            for(Iterator iter = getOverloadedAttributes().iterator(); iter.hasNext(); )
            {
                xml.append(((AttributeInfo)iter.next()).toXmlString());
            }
            xml.append(XmlHelper.closeElement(XML_OVERLOAD_ATTRIBUTES));
        }
        
        if(!getPrivateMethods().isEmpty())
        {
            xml.append(XmlHelper.openElement(XML_METHODS));
            for(Iterator iter = getPrivateMethods().iterator(); iter.hasNext(); )
            {
                xml.append(((MethodInfo)iter.next()).toXmlString());
            }
            xml.append(XmlHelper.closeElement(XML_METHODS));
        }
        if(!getOverloadedMethods().isEmpty())
        {
            xml.append(XmlHelper.openElement(XML_OVERLOAD_METHODS));
            for(Iterator iter = getOverloadedMethods().iterator(); iter.hasNext(); )
            {
                xml.append(((MethodInfo)iter.next()).toXmlString());
            }
            xml.append(XmlHelper.closeElement(XML_OVERLOAD_METHODS));
        }
        
        // only the menu of this class itself, not the inherited one
        if(_menu != null)
        {
            xml.append(_menu.toXmlString());
        }
        
        // Shape Properties - if any 
        if(getShapeProperties() != null)
        {
            xml.append(getShapeProperties().toXmlString());
        }
        // Icon Properties - if any 
        if(getIconProperties() != null)
        {
            xml.append(getIconProperties().toXmlString());
        }
        
        xml.append(XmlHelper.closeElement(XML_ROOT));
        return xml.toString();
    }
    
    /**
     * Takes the specified XML stream and creates a ClassInfo instance with the data.
     * @param xmlStream
     * @param isZipped
     * @return loaded class info
     * @throws DortanorIllegalParameterException
     */
    public static ClassInfo parseXml(InputStream xmlStream, boolean isZipped)
            throws DortanorIllegalParameterException
    {
        // The cast throws ClassCastException when the parser returns something other than a
        // ClassInfo.
        return (ClassInfo)BaseParser.parseXml(xmlStream, isZipped);
    }
    
    /**
     * Takes the specified XML stream and creates a ClassInfo instance with the data.
     * 
     * @param xmlStream the InputStream to parse
     * @return the ClassInfo generated
     * @throws DortanorIllegalParameterException
     */
    public static ClassInfo parseXml(InputStream xmlStream)
            throws DortanorIllegalParameterException
    {
        return (ClassInfo)BaseParser.parseXml(xmlStream);
    }
    
    /**
     * Takes the specified XML string and creates a ClassInfo instance with the data.
     * @param xmlString
     * @param isZipped
     * @return
     * @throws DortanorIllegalParameterException
     */
    public static ClassInfo parseXml(String xmlString, boolean isZipped)
            throws DortanorIllegalParameterException
    {
        return (ClassInfo)BaseParser.parseXml(xmlString, isZipped);
    }
    
    /**
     * Takes the specified XML string and creates a ClassInfo instance with the data.
     * @param xmlString
     * @return
     * @throws DortanorIllegalParameterException
     */
    public static ClassInfo parseXml(String xmlString)
            throws DortanorIllegalParameterException
    {
        return (ClassInfo)BaseParser.parseXml(xmlString);
    }
    
    /**
     * Sync two ClassInfos
     * @param newClass
     */
    void update(ClassInfo newClass)
    {
        // update the basic information
        setAlias(newClass.getAlias() == null?getName(): newClass.getAlias());
        setDescription(newClass.getDescription());
        setSendEvent(newClass.isSendEvent());
        setInternal(newClass.isInternal());
        // newClass's getters return its name when no icon or shape is set. After update, the
        // fallback value is stored explicitly.
        setDefaultShape(newClass.getDefaultShape());
        setDefaultIcon(newClass.getDefaultIcon());
        setTag(newClass.getTag());
        
        // reseting the attributes set for the label function only in case the function is changed
        if(getLabelPattern() == null ? newClass.getLabelPattern() != null
                : !getLabelPattern().equals(newClass.getLabelPattern()))
        {
        	resetLabelAttrSet();
        }
        setLabelPattern(newClass.getLabelPattern());
        
        setShapeProperties(newClass.getShapeProperties());
        setIconProperties(newClass.getIconProperties());
        setTwoSided(newClass.isTwoSided());

        // Update the Attributes
        updatePrivateAttributes(newClass);
        updateOverAttributes(newClass);
        updatePrivateMethods(newClass);
        updateOverMethods(newClass);
        
        // update the menu
        _menu = newClass._menu;
    }
    
    void updatePrivateAttributes(ClassInfo newClass)
    {
        // Update the private attributes
        AttributeInfo oldAttr;
        // Names are matched only between containers of the same kind. An attribute that moved from
        // private to overloaded is removed here and then added again by updateOverAttributes.
        AttributeInfo newAttr;
        // The loop iterates over a clone because removeAttribute removes entries from _attributes.
        // Iterating the live map while doing that would break the iterator.
        for(Iterator iter = ((Map)_attributes.clone()).values().iterator(); iter.hasNext(); )
        {
            oldAttr = (AttributeInfo)iter.next();
            newAttr = (AttributeInfo)newClass._attributes.get(oldAttr.getName());
            if(newAttr == null)
            {
            	// remove the reference of the attribute in the current vertex
            	removeAttribute(oldAttr.getName());
            }
            else
            {
                // update the information of the old attribute
                oldAttr.update(newAttr);
            }
        }
        //Add all the new attributes, so if this class didn't have it means it's new
        for(Iterator iter = newClass.getPrivateAttributes().iterator(); iter.hasNext(); )
        {
            newAttr = (AttributeInfo)iter.next();
            if(_attributes.get(newAttr.getName()) == null)
            {
                // The instance from newClass is stored itself, not copied, and its owner is
                // rewritten to this class's name.
                addPrivateAttribute(newAttr);
            }
        }
    }
    
    void updateOverAttributes(ClassInfo newClass)
    {
        // Update the overloaded attributes
        AttributeInfo oldAttr;
        AttributeInfo newAttr;
        // The loop iterates over a clone because removeAttribute removes entries from
        // _overloadedAttributes during the loop.
        for(Iterator iter = ((Map)_overloadedAttributes.clone()).values().iterator(); iter.hasNext(); )
        {
            oldAttr = (AttributeInfo)iter.next();
            newAttr = (AttributeInfo)newClass._overloadedAttributes.get(oldAttr.getName());
            if(newAttr == null && newClass._attributes.containsKey(oldAttr.getName()))
            {
            	// the attribute is now defined privately, only the overload is dropped
            	_overloadedAttributes.remove(oldAttr.getName());
            }
            else if(newAttr == null)
            {
            	// remove the reference of the attribute in the current vertex
            	removeAttribute(oldAttr.getName());
            }
            else
            {
                // update the information of the old attribute
                oldAttr.update(newAttr);
            }
        }
        //Add all the new attributes
        for(Iterator iter = newClass.getOverloadedAttributes().iterator(); iter.hasNext(); )
        {
            newAttr = (AttributeInfo)iter.next();
            if(_overloadedAttributes.get(newAttr.getName()) == null)
            {
                // New overloads go through addOverloadedAttribute, so they are merged with the
                // ancestor's attribute when one exists.
                addOverloadedAttribute(newAttr);
            }
        }
    }
    
    void updatePrivateMethods(ClassInfo newClass)
    {
        // Update the private Methods
        MethodInfo oldMethod;
        MethodInfo newMethod;
        // The loop iterates over a clone because removeMethod removes entries from _methods during
        // the loop.
        for(Iterator iter = ((Map)_methods.clone()).values().iterator(); iter.hasNext(); )
        {
            oldMethod = (MethodInfo)iter.next();
            newMethod = (MethodInfo)newClass._methods.get(oldMethod.getName());
            if(newMethod == null)
            {
            	// remove the reference to that method
            	removeMethod(oldMethod.getName());
            }
            else
            {
                // update the information of the old method
                oldMethod.update(newMethod);
            }
        }
        //Add all the new methods
        for(Iterator iter = newClass.getPrivateMethods().iterator(); iter.hasNext(); )
        {
            newMethod = (MethodInfo)iter.next();
            if(_methods.get(newMethod.getName()) == null)
            {
                addPrivateMethod(newMethod);
            }
        }
    }
    
    void updateOverMethods(ClassInfo newClass)
    {
        // Update the overloaded Methods
        MethodInfo oldMethod;
        MethodInfo newMethod;
        // The loop iterates over a clone because removeMethod removes entries from
        // _overloadedMethods during the loop.
        for(Iterator iter = ((Map)_overloadedMethods.clone()).values().iterator(); iter.hasNext(); )
        {
            oldMethod = (MethodInfo)iter.next();
            newMethod = (MethodInfo)newClass._overloadedMethods.get(oldMethod.getName());
            if(newMethod == null)
            {
            	// remove the reference to that method
            	removeMethod(oldMethod.getName());
            }
            else
            {
                // update the information of the old method
                oldMethod.update(newMethod);
            }
        }
        
        //Add all the new methods
        for(Iterator iter = newClass.getOverloadedMethods().iterator(); iter.hasNext(); )
        {
            newMethod = (MethodInfo)iter.next();
            if(_overloadedMethods.get(newMethod.getName()) == null)
            {
                addOverloadedMethod(newMethod);
            }
        }
    }
}
