/*
 * Describes one parameter slot by its order, name, type and description, and converts it to and
 * from ObjectStateHolder records of class "paramdefinition". Every setter is private, so the
 * fields are fixed once either constructor finishes. The field constructor requires a non-null
 * name and type. The holder constructor checks the record class and then copies each attribute
 * that is present, so a missing name or type attribute leaves that field null.
 */
package dortanor.common.system.types.action;

import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.AttributeSHFactory;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectLayout;
import dortanor.common.system.types.ObjectStateHolder;

import org.apache.log4j.Category;

/**
 * Title: Parameter Definition.
 * <p>
 * Description: This class defines a parameter by its order, name, type and description.
 */

public final class ParamDefinition implements Cloneable {
	private final static Category cat = Category.getInstance(ParamDefinition.class.getName());
	/**
	 * This layout is built once in the static block and shared by every caller of getLayout.
	 */
	private final static ObjectLayout objectLayout = new ObjectLayout();
	private int order;
	private String name;
	private String type;
	private String description;
	static {
		prepareLayouts();
	}

	private static void prepareLayouts() {
		objectLayout.add("root_container");
		objectLayout.add("paramdefinition_order");
		objectLayout.add("paramdefinition_name");
		objectLayout.add("paramdefinition_type");
		objectLayout.add("paramdefinition_description");
	}

	public static ObjectLayout getLayout() {
		return objectLayout;
	}

	/**
	 * Constructor to initialize ParamDefinition.
	 */
	public ParamDefinition(int anOrder, String aName, String aType, String aDescription) throws DortanorException {
		setOrder(anOrder);
		setName(aName);
		setType(aType);
		setDescription(aDescription);
	}

	private ParamDefinition() {}

	public ParamDefinition(ObjectStateHolder paramDefinitionSH) throws DortanorException {
		init(paramDefinitionSH);
	}

	private void init(ObjectStateHolder paramDefinitionSH) throws DortanorException {
		// A record of any class other than "paramdefinition" is rejected before any field is read.
		checkValidity(paramDefinitionSH);
		AttributeStateHolder attrSH = paramDefinitionSH.getAttribute("paramdefinition_order");
		if (attrSH != null) {
			Object object = attrSH.getValue();
			// The cast expects an Integer; any other value type throws ClassCastException, which
			// escapes the constructor unchecked.
			setOrder( ((Integer)object).intValue() );
		}
		attrSH = paramDefinitionSH.getAttribute("paramdefinition_name");
		if (attrSH != null) {
			Object object = attrSH.getValue();
			// A present attribute with a null value makes setName throw a DortanorException.
			setName( (String)object );
		}
		attrSH = paramDefinitionSH.getAttribute("paramdefinition_type");
		if (attrSH != null) {
			Object object = attrSH.getValue();
			setType( (String)object );
		}
		attrSH = paramDefinitionSH.getAttribute("paramdefinition_description");
		if (attrSH != null) {
			Object object = attrSH.getValue();
			// The description has no null check, so it may stay null.
			setDescription( (String)object );
		}
	}

	private static void checkValidity(ObjectStateHolder paramDefinitionSH) throws DortanorException {
		if ( paramDefinitionSH.getObjectClass().equals("paramdefinition") == false) {
			throw new DortanorException("Wrong className: "+paramDefinitionSH.getObjectClass());
		}
	}

	/**
	 * Own method to set order
	 */
	final private void setOrder(int anOrder) {
		// Any int is accepted here, including zero and negative values.
		order = anOrder;
	}

	/**
	 * Own method to set name
	 */
	final private void setName(String aName) throws DortanorException{
		if (aName == null) {
			throw new DortanorException("Missing must attribute: paramdefinition_name");
		}
		name = aName;
	}

	/**
	 * Own method to set value type
	 */
	final private void setType(String aType) throws DortanorException {
		if (aType == null) {
			throw new DortanorException("Missing must attribute: paramdefinition_type");
		}
		type = aType;
	}

	/**
	 * Own method to set description
	 */
	final private void setDescription(String aDescription) {
		description = aDescription;
	}

	final public int getOrder() {
		return order;
	}

	final public String getName() {
		return name;
	}

	final public String getType() {
		return type;
	}

	final public String getDescription() {
		return description;
	}

	final public ObjectStateHolder toObjectStateHolder() {
		ObjectStateHolder objectSH = new ObjectStateHolder("paramdefinition", 4);
		try {
			// The order goes through the int overload of the factory, matching the Integer cast in
			// init.
			objectSH.setAttribute( AttributeSHFactory.createAttributeStateHolder("paramdefinition_order", getOrder()));
			objectSH.setAttribute( AttributeSHFactory.createAttributeStateHolder("paramdefinition_name", getName()));
			// The type and description are created with an extra 0 argument, while the name is
			// created without it.
			objectSH.setAttribute( AttributeSHFactory.createAttributeStateHolder("paramdefinition_type", getType(), 0));
			objectSH.setAttribute( AttributeSHFactory.createAttributeStateHolder("paramdefinition_description", getDescription(), 0));
		} catch (Exception e) {
			// A failure is only logged, and the holder is returned holding whichever attributes
			// were already set.
			cat.error(new StringBuffer().append("ParamDefinition toObjectStateHolder() failed ").append(e).toString());
		}
		return objectSH;
	}

	public final Object clone() {
		ParamDefinition clone = null;
		try {
			// A shallow copy is enough here, because the fields are an int and immutable Strings.
			clone = (ParamDefinition)super.clone();
		} catch (Exception ex) {}
		return clone;
	}

}
