/*
 * Holds a named parameter with a type string and an arbitrary value, and converts it to and from
 * ObjectStateHolder records. Building from a holder first checks the record class, then reads the
 * name, type and value attributes, and unzips a BYTES value either into a serialized object or
 * into text. toObjectStateHolder stores the value as it is, while toDb replaces a non-null value
 * with its zipped bytes. The static layout lists the attribute names that both directions use.
 */
package dortanor.common.system.types.action;

import dortanor.common.system.defines.DortanorTypes;
import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.AttributeSHFactory;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectLayout;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.utils.parser.DateParser;
import dortanor.common.utils.zip.Zipper;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Method;

import org.apache.log4j.Category;

/**
 * Title: Parameter
 * <p>
 * Description: A named, typed parameter with an optional value.
 */

public class Param implements Cloneable, java.io.Serializable {
	private static final Category cat = Category.getInstance(Param.class.getName());
	/**
	 * The static block fills this once, and getLayout hands out this same instance, so any change
	 * made through it is seen by every caller.
	 */
	private static final ObjectLayout objectLayout = new ObjectLayout();
	private String name = null;
	private String type = null;
	private Object value = null;
	static {
		prepareLayouts();
	}

	private static void prepareLayouts() {
		objectLayout.add("root_container");
		objectLayout.add("param_name");
		objectLayout.add("param_type");
		objectLayout.add("param_value");
	}

	public static ObjectLayout getLayout() {
		return objectLayout;
	}

	/**
	 * The name and type stay null here because the setter checks are bypassed.
	 */
	protected Param() {}
	/**
	 * Constructor to initialize Param.
	 */

	public Param(String aName) throws DortanorException {
		setName(aName);
	}

	public Param(String aName, String aType) throws DortanorException {
		setName(aName);
		setType(aType);
	}

	public Param(ObjectStateHolder objectSH) throws DortanorException {
		init(objectSH);
	}

	private void init(ObjectStateHolder objectSH) throws DortanorException {
		// The class is checked before any field is set, so a record of another class is rejected
		// at once; both "param" and "serverdataattribute" records are accepted.
		checkValidity(objectSH);
		AttributeStateHolder attrSH = objectSH.getAttribute("param_name");
		if (attrSH != null) {
			// If the attribute is absent, name stays null; if it is present with a null value,
			// setName throws.
			setName((String)attrSH.getValue());
		}
		attrSH = objectSH.getAttribute("param_type");
		if (attrSH != null) {
			setType((String) attrSH.getValue());
		}
		attrSH = objectSH.getAttribute("param_value");
		if ((attrSH != null) && (attrSH.getValue() != null)) {
			try {
				if (attrSH.getType().equals("BYTES")) {
					try {
						// The bytes are first read as a zipped serialized object; if that throws,
						// the next line falls back to unzipping them as text in the platform
						// default charset.
						setValue(Zipper.unZipToObject((byte[]) attrSH.getValue()));
					} catch (Exception e) {
						setValue(new String(Zipper.unzip((byte[]) attrSH.getValue())));
					}
				} else {
					setValue(attrSH.getValue());
				}
			} catch (Exception e) {
				// Any failure, including one in the text fallback, is only logged, so construction
				// succeeds and the value stays null.
				cat.error("Failed to set value",e);
			}
		}

	}

	private static void checkValidity(ObjectStateHolder objectSH) throws DortanorException {
		if ( objectSH.getObjectClass().equals("param") == false &&
				 objectSH.getObjectClass().equals("serverdataattribute") == false) {
			throw new DortanorException("Wrong className: "+objectSH.getObjectClass());
		}
	}

	/**
	 * Own method to set name
	 */
	final public void setName(String aName) throws DortanorException {
		if (aName == null) {
			throw new DortanorException("Missing must attribute: param_name");
		}
		name = aName;
	}

	/**
	 * Own method to set value type
	 */
	final public void setType(String aType) throws DortanorException {
		if (aType == null) {
			throw new DortanorException("Missing must attribute: param_type");
		}
		type = aType;
	}

	/**
	 * Own method to set value
	 */
	public void setValue(Object aValue) {
		value = aValue;
	}

	final public String getName() {
		return name;
	}

	final public String getType() {
		return type;
	}

	final public Object getValue() {
		return value;
	}

	/**
	 * A null value gives null, and a Date value under type "Date" is formatted by DateParser. For
	 * a non-primitive type, the value's toXmlString method is called by reflection and its result
	 * is returned zipped; if anything fails there, the plain toString form is returned instead.
	 */
	final public String getValueString () {
		if (value == null) {
			return null;
		} else if ( "Date".equals(getType()) && (value instanceof java.util.Date)) {
			return DateParser.parse((java.util.Date)value);
		} else if ( getType() != null && !DortanorTypes.isPrimitive( DortanorTypes.getType(getType()))) { //an object type
			try {
				Class instClass = value.getClass();
				Method toXmlStringMethod = instClass.getMethod("toXmlString");
				String obj = (String) toXmlStringMethod.invoke(value);
				return Zipper.zip(new ByteArrayInputStream(obj.getBytes()), true);
			} catch (Exception e) {
				return ""+value;
			}
		} else {
			return ""+value;
		}
	}

	public ObjectStateHolder toDb() {
		ObjectStateHolder objectSH =  toObjectStateHolder();
		try {
			if (getValue() != null) {
				// The value must be Serializable; otherwise the ClassCastException is caught and
				// the unzipped value set by toObjectStateHolder stays in the holder.
				objectSH.setAttribute( AttributeSHFactory.createAttributeStateHolder("param_value", Zipper.zip((java.io.Serializable)getValue()), 0));
			} else {
				// A null value is still written, with its type given explicitly as "BYTES".
				objectSH.setAttribute( AttributeSHFactory.createAttributeStateHolder("param_value", null, 0, "BYTES"));
			}
		} catch (Exception e) {
			cat.error("Param toDb() failed " + e);
		}
		return objectSH;
	}

	public ObjectStateHolder toObjectStateHolder() {
		ObjectStateHolder objectSH = new ObjectStateHolder("param", 4);
		try {
			objectSH.setAttribute( AttributeSHFactory.createAttributeStateHolder("param_name", getName()));
			objectSH.setAttribute( AttributeSHFactory.createAttributeStateHolder("param_type", getType(), 0));
			objectSH.setAttribute( AttributeSHFactory.createAttributeStateHolder("param_value", getValue(), 0));
		} catch (Exception e) {
			// Errors are logged, and the holder is returned with whichever attributes were set
			// before the failure.
			cat.error("Param toObjectStateHolder() failed " + e);
		}
		return objectSH;
	}

	public final String toString() {
		String s = new StringBuffer().append("\nParam=").append("name: ").append(getName()).append(", value: ").append(getValue()).append(", valueType: ").append(getType()).toString();
		return s;
	}

	public Object clone() {
		Param clone = null;
		try {
			// The copy is shallow, so the clone and the original share the same value object.
			clone = (Param)super.clone();
		} catch (Exception ex) {}
		return clone;
	}

	/**
	 * Checks whether the name ends with, or a string value contains, the given text.
	 */
	public boolean consistOf(String aName) {
		// For example, name "order.id" matches "id", and so does a String value "key id", since a
		// value is checked anywhere inside it.
		if ( name.endsWith(aName) ||
				 (value != null && (value instanceof String) && ((String)value).indexOf(aName) != -1)) {
			return true;
		}
		return false;
	}
}
