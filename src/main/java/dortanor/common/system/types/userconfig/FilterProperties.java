/*
 * Holds a named, typed filter with an optional owner, a description and a list of conditions, and
 * converts it to and from an ObjectStateHolder whose attributes all use the userfilter_ prefix.
 * The holder constructor and toObjectStateHolder use the same five attribute names, so a filter
 * can be stored and rebuilt. Equality and hashing use the pair of name and type, while sorting
 * uses the name alone. Cloning also gives the copy its own cloned condition list.
 */
package dortanor.common.system.types.userconfig;

import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.vectors.ConditionVector;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;

import org.apache.log4j.Category;

public class FilterProperties implements Cloneable, Comparable {

	/**
	 * Cached Class object, filled lazily by the logger initializer below so the class is looked up
	 * only once.
	 */
	static Class filterPropertiesClass;

	/**
	 * Logger named after this class; if the lookup fails, classForName turns it into
	 * NoClassDefFoundError during class initialization.
	 */
	static Category cat = Category.getInstance((filterPropertiesClass == null ? (filterPropertiesClass = classForName("dortanor.common.system.types.userconfig.FilterProperties")) : filterPropertiesClass).getName());

	private ConditionVector conditions = new ConditionVector();

	private String name = "";

	private String description = "";

	/**
	 * setType and the holder constructor store any int without checking it against EVENT_FILTER or
	 * LOG_FILTER.
	 */
	private int type;

	/**
	 * Stays null unless it is set or read from an owner attribute with a value, and is written as
	 * null by toObjectStateHolder.
	 */
	private String owner;

	public static final int EVENT_FILTER = 0;

	public static final int LOG_FILTER = 1;

	public FilterProperties() {
	}

	public FilterProperties(ObjectStateHolder objectSH) throws DortanorException {

		// Name and type are read without null checks, so the holder must contain both. Owner,
		// description and conditions are optional and keep their field defaults when absent or
		// without a value.
		AttributeStateHolder attrName = objectSH.getAttribute("userfilter_name");
		AttributeStateHolder attrOwner = objectSH.getAttribute("userfilter_owner");
		AttributeStateHolder attrType = objectSH.getAttribute("userfilter_type");
		AttributeStateHolder attrDesc = objectSH .getAttribute("userfilter_description");
		AttributeStateHolder attrConditions = objectSH .getAttribute("userfilter_conditionlist");

		name = attrName.getStringValue();
		type = attrType.getIntegerValue();			
		if ((attrOwner != null) && (attrOwner.getValue() != null)) {
			owner = attrOwner.getStringValue();
		}		
		if ((attrDesc != null) && (attrDesc.getValue() != null)) {
			description = attrDesc.getStringValue();
		}

		if ((attrConditions != null) && (attrConditions.getValue() != null)) {
			// The stored condition value must be an ObjectStateHolderVector; any other type fails
			// this cast with ClassCastException.
			conditions = new ConditionVector((ObjectStateHolderVector)attrConditions.getValue());
		}
	}
	public void setConditions(ConditionVector conditions) {
			this.conditions = conditions;
	}

	public void setName(String name) {
		// Trims surrounding whitespace, and a null name throws NullPointerException. The holder
		// constructor stores the name untrimmed.
		this.name = name.trim();
	}
	
	public void setDescription(String description) {
		this.description = description.trim();
	}
	
	public void setType(int type) {
		this.type = type;
	}


	/**
	 * @param owner
	 *            The owner to set.
	 */
	public void setOwner(String owner) {
		this.owner = owner;
	}

	public ConditionVector getConditions() {
			return conditions;
	}

	public String getName() {
		return name;
	}
	
	public String getDescription() {
		return description;
	}
	
	public int getType() {
		return type;
	}

	
	public String getOwner() {
		return owner;
	}

	public String toString() {
		StringBuffer str = new StringBuffer();
		
		str.append(" ] [name = ").append(name);
		str.append(" ] [description = ").append(description).append(" ]");
		str.append(" ] [type = ").append(type).append(" ]");
		str.append(" ] [owner = ").append(owner).append(" ]");
		
		return str.toString();
	}

	/*
	 * @see java.lang.Object#clone()
	 */
	public Object clone() {

		FilterProperties fp = null;

		try {
			// Shallow copy first, then the condition list is replaced with conditions.clone()
			// rather than shared. Object.clone cannot throw here because the class implements
			// Cloneable.
			fp = (FilterProperties) super.clone();
			if (fp.conditions != null) {
				fp.conditions = (ConditionVector) conditions.clone();
			}
		} catch (CloneNotSupportedException exc) {
		}
		return fp;
	}

	public boolean equals(Object o) {

		if (o != null && o instanceof FilterProperties) {
			FilterProperties of = (FilterProperties) o;
			// Equal only when both name and type match; two filters named alarms with types 0 and
			// 1 are different.
			return (name.equals(of.getName())) && (type == of.getType());
		}
		return false;
	}

	public int hashCode() {
		// Hashes the name followed by the type; name alarms with type 1 hashes the string alarms1,
		// so equal filters always get equal hashes.
		return (new StringBuffer().append(name).append(type)).toString().hashCode();
	}

	// converter
	public ObjectStateHolder toObjectStateHolder() {
		// Writes the attribute names the holder constructor reads. If building any attribute
		// throws, the error is logged and the partly filled holder is returned rather than null.
		ObjectStateHolder filterSH = new ObjectStateHolder("userfilter", 6);
		try {
			filterSH.setAttribute(new AttributeStateHolder("userfilter_name", name));
			filterSH.setAttribute(new AttributeStateHolder("userfilter_type", new Integer(type)));
			filterSH.setAttribute(new AttributeStateHolder("userfilter_owner", owner, 0));
			filterSH.setAttribute(new AttributeStateHolder("userfilter_description", description, 0));
			filterSH.setAttribute(new AttributeStateHolder("userfilter_conditionlist", conditions.toDb(), 14));
			
		} catch (Exception ex) {
			cat.error("parsing filter", ex);
		}
		return filterSH;
	}

	/*
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	public int compareTo(Object o) {
		if (o != null && o instanceof FilterProperties) {
			FilterProperties of = (FilterProperties) o;
			// Orders by name alone, so filters that differ only in type compare as 0. A null or
			// non-filter argument gives -1.
			return name.compareTo(of.getName());
		}
		return -1;
	}
	
    static Class classForName(String className) {
	        try {
	            // Resolves the class for the logger name. ClassNotFoundException becomes the
	            // unchecked NoClassDefFoundError, which a static initializer may throw.
	            return Class.forName(className);
	        }
	        catch (ClassNotFoundException e) {
	            throw new NoClassDefFoundError(e.getMessage());
	        }
	    }
}
