package dortanor.common.system.types.events;

import dortanor.common.system.types.AttributeSHFactory;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;

import org.apache.log4j.Category;

/**
 * Data structure to describe the category definition, the objectclass is
 * 'category'.
 */
public final class StateCategory {

	private static final Category cat = Category.getInstance(StateCategory.class.getName());
	
	private String category;
	
	private String description;

	private String type;
		
	/**
	 * Not used within this class.
	 */
	private StateCategory() {
		
	}

	/**
	 * Creates a category with the following attributes:
	 * @param category name
	 * @param description
	 * @param type type of the category
	 */
	public StateCategory(String category, String description, String type) {
		setCategory(category);
		setDescription(description);
		setType(type);		
	}


	/**
	 * A null holder gives a category whose fields are all null. Unlike the other event types, the
	 * object class is not checked and no field is required.
	 */
	public StateCategory(ObjectStateHolder categorySH) {
		if(categorySH != null){
			AttributeStateHolder attrSH;
			attrSH = categorySH.getAttribute("category_category");
			if(attrSH != null)
				setCategory((String)attrSH.getValue());
			attrSH = categorySH.getAttribute("category_description");
			if(attrSH != null)
				setDescription((String)attrSH.getValue());
			attrSH = categorySH.getAttribute("category_type");
			if(attrSH != null)
				setType((String)attrSH.getValue());
		}

	}

	/**
	 * Returns a string description of the category
	 * @return the String representation of the category
	 */
	public final String toString() {
		
		return "[Category: category=" + getCategory() + ", type=" +
		getType() + ']';
	}

	/**
	 * Returns an xml description of the category
	 * @return the xml representation of the category
	 */
	public final String toXmlString() {
		return toOSH().toXmlString();
	}

	/**
	 * Codifies this category as an ObjectStateHolder.
	 * @return the codified category
	 */
	public final ObjectStateHolder toOSH() {
		// Object class "category" with 6 passed to the constructor, where the other event types
		// pass 4.
		ObjectStateHolder osh = new ObjectStateHolder("category",
		6);

		try {
			osh.setAttribute(AttributeSHFactory
			.createAttributeStateHolder(
			"category_category", getCategory()));
			osh.setAttribute(AttributeSHFactory
			.createAttributeStateHolder(
			"category_description", getDescription()));
			osh.setAttribute(AttributeSHFactory
			.createAttributeStateHolder("category_type",
					getType()));
		} catch (Exception ex) {
			// The message names toXmlString, but the failure occurs while building the holder; the
			// partly built holder is still returned.
			cat.error("Failed toXmlString", ex );
		}
		return osh;
	}


		/**
		 * Sets value for category
		 * @param category value to be set.
		 */
	public final void setCategory(String category) {
		this.category = category;
	}

		/**
		 * Returns category
		 */
	public String getCategory() {
		return category;
	}

		/**
		 * Sets value for description
		 * @param description value to be set.
		 */
	public final void setDescription(String description) {
		this.description = description;
	}

		/**
		 * Returns description
		 */
	public String getDescription() {
		return description;
	}

		/**
		 * Sets value for type
		 * @param type value to be set.
		 */
	public final void setType(String type) {
		this.type = type;
	}

		/**
		 * Returns type
		 */
	public String getType() {
		return type;
	}


		/**
		 * Logs the xml form of this category at debug level.
		 */
	public final void print() {
		// The guard avoids building the XML when debug logging is off.
		if(cat.isDebugEnabled()) {
			cat.debug("category: "+ toXmlString());
		}
	}

	/**
	 * Equality uses the category name only; description and type are ignored, and two categories
	 * with null names are equal.
	 */
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof StateCategory)) return false;

		final StateCategory stateCategory = (StateCategory) o;

		if (getCategory() != null ? !getCategory().equals(stateCategory.getCategory()) : stateCategory.getCategory() != null) return false;

		return true;
	}

	/**
	 * Uses only the category name, as equals does, so equal objects get equal hash codes.
	 */
	public int hashCode() {
		int result;
		result = (getCategory() != null ? getCategory().hashCode() : 0);
		return result;
	}




}
