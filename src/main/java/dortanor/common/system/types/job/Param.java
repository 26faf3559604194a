package dortanor.common.system.types.job;

import dortanor.common.system.defines.DortanorTypes;
import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.AttributeSHFactory;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectLayout;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.utils.parser.DateParser;
import dortanor.common.utils.zip.Zipper;

import java.io.ByteArrayInputStream;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.Date;

import org.apache.log4j.Category;

/**
 * This file represents the state of the Param object.
 *
 */

public final class Param
	implements Cloneable, Serializable {

	private static final Category cat = Category.getInstance(Param.class.getName());


	// attribute names
	//
	public static final String NAME  = "param_name";
	public static final String VALUE = "param_value";

	// fields
	//
	private String name  = null;
	private Object value = null;


	// construction
	//
	private static final ObjectLayout objectLayout = new ObjectLayout();
	static {
		prepareLayouts();
	}


	/**
	 * Prepare the layout for this class
	 *
	 */
	private static void prepareLayouts() {
		// Unlike PanelInstruction this layout is built from scratch, with "root_container" ahead
		// of the two param attributes.
		objectLayout.add("root_container");
		objectLayout.add(NAME);
		objectLayout.add(VALUE);
	}

	/**
	 * Returns layout for this class
	 *
	 * @return layout
	 */
	public static ObjectLayout getLayout() {
		return objectLayout;
	}


	/**
	 * Constructs an empty param
	 *
	 */
	protected Param() {
	}

	/**
	 * Constructs param with only specifing name
	 *
	 * @param name the name of the param
	 * @throws DortanorException if invalid attributes values or missing must attributes
	 */
	public Param(String name)
		throws DortanorException {
		setName(name);
	}

	/**
	 * Constructs param specifing name and value
	 *
	 * @param name the name of the param
	 * @param value the Object value
	 * @throws DortanorException if invalid attributes values or missing must atttributes
	 */
	public Param(String name, Object value)
		throws DortanorException {
		// The name is checked first, so a null name throws before any value is stored.
		setName(name);
		setValue(value);
	}

	/**
	 * Constructs param from its State Holder
	 *
	 * @param paramSH
	 * @throws DortanorException if invalid attributes values or missing must atttributes
	 */
	public Param(ObjectStateHolder paramSH)
		throws DortanorException {
		init(paramSH);
	}

	/** Initializes param with data from ObjectStateHolder */
	private void init(ObjectStateHolder paramSH)
		throws DortanorException {
		checkValidity(paramSH);

		AttributeStateHolder attrSH = null;
		attrSH = paramSH.getAttribute(NAME);
		// Only a present attribute with a null name throws; a holder with no name attribute leaves
		// name null.
		if (attrSH != null)
			setName((String)attrSH.getValue());

		attrSH = paramSH.getAttribute(VALUE);
		if (attrSH != null && attrSH.getValue() != null) {
			try {
				//restore object from a zip stream
				if (attrSH.getType().equals("BYTES")) {
					try {
						setValue(Zipper.unZipToObject(
							(byte[])attrSH.getValue()));
					} catch (Exception ex) {
						setValue(new String(Zipper.unzip(
							(byte[])attrSH.getValue())));
					}
				} else {
					setValue(attrSH.getValue());
				}
			} catch (Exception ex) {
				// Any failure restoring the value is logged only; the value stays null and
				// construction still succeeds.
				cat.error("Failed to set value", ex);
			}
		}
	}

	/** make sure that ClassName is correct */
	private static void checkValidity(ObjectStateHolder paramSH)
		throws DortanorException {
		if (!paramSH.getObjectClass().equals("param"))
			throw new DortanorException("Wrong className: " + paramSH.getObjectClass());
	}


	/**
	 * Set the name of the Param object
	 *
	 */
	public final void setName(String name)
		throws DortanorException {
		// The name is the lookup key in ParamHashTable, so null is refused.
		if (name == null)
			throw new DortanorException("Missing must attribute: " + NAME);
		this.name = name;
	}

	/**
	 * Sets the value of the Param
	 *
	 */
	public void setValue(Object value) {
		this.value = value;
	}

	/**
	 * Gets the name of this Param object
	 *
	 * @return name of the Param Object
	 */
	public final String getName() {
		return name;
	}

	/**
	 * Gets the value of this Param object
	 *
	 * @return value of this Param Object
	 */
	public final Object getValue() {
		return value;
	}

	/**
	 * Gets the type of this Param object
	 *
	 * @return type of this Param Object
	 */
	public final String getType() {
		// This is the runtime class name, e.g. "java.lang.Integer" for an Integer value.
		return (value != null) ? value.getClass().getName() : null;
	}

	/**
	 * Gets the string representation of the value of this parameter
	 *
	 * @return the value as a string
	 */
	public final String getValueString() {
		if (value == null)
			return null;

		// Dates are formatted by DateParser before the type test below is reached.
		if (value instanceof Date)
			return DateParser.parse((Date)value);

		// A non-primitive value that has a public no-argument toXmlString() is returned as zipped
		// XML; any reflection or zip failure falls back to the plain string form.
		if (!DortanorTypes.isPrimitive(DortanorTypes.getType(getType()))) {
			try {
				Class instClass = value.getClass();
				Method toXmlStringMethod = instClass.getMethod("toXmlString");
				String xmlString = (String)toXmlStringMethod.invoke(value);
				return Zipper.zip(new ByteArrayInputStream(xmlString.getBytes()), true);
			} catch (Exception ex) {
				return "" + value;
			}
		}

		return "" + value;
	}

	/**
	 * Returns ObjectStateHolder for DB store
	 *
	 * @return ObjectStateHolder representation of this Param
	 */
	public ObjectStateHolder toDb() {
		// Starts from toOSH and then sets VALUE again with the zipped serialized value. A value
		// that is not Serializable fails the cast, which is caught and logged.
		ObjectStateHolder paramSH = toOSH();

		try {
			//zip the serializable object
			if (getValue() != null) {
				paramSH.setAttribute(AttributeSHFactory.createAttributeStateHolder(
					VALUE, Zipper.zip((Serializable)getValue()), 0));
			} else {
				// A null value is still written, typed "BYTES"; init skips null values, so it
				// reads back as null.
				paramSH.setAttribute(AttributeSHFactory.createAttributeStateHolder(
					VALUE, null, 0, "BYTES"));
			}
		} catch (Exception ex) {
			cat.error("Param toDb() failed " + ex);
		}
		return paramSH;
	}

	/**
	 * Return ObjectStateHolder representation for this <code>Param</code>
	 *
	 * @return ObjectStateHolder representation
	 */
	public ObjectStateHolder toOSH() {
		ObjectStateHolder paramSH = new ObjectStateHolder("param", 4);
		try {
			paramSH.setAttribute(AttributeSHFactory.createAttributeStateHolder(
				NAME, getName()));
			paramSH.setAttribute(AttributeSHFactory.createAttributeStateHolder(
				VALUE, getValue(), 0));
		} catch (Exception ex) {
			cat.error("Param toOSH() failed " + ex);
		}
		return paramSH;
	}

	/**
	 * This method is used to log the Param object
	 *
	 * @return string representation of the Param
	 */
	public final String toString() {
		String param = "\nParam=name: " + getName() +
										", value: " + getValue() +
										", valueType: " + getType();
		return param;
	}

	/**
	 * This method does clone of the object.
	 *
	 * @return a new Param object with same attribute values.
	 */
	public Object clone() {

		Param param = null;

		try {
			// The copy shares the same value object with the original.
			param = (Param)super.clone();
		} catch (Exception ex) {}

		return param;
	}
}
