/*
 * Holds one report function parameter: a name, a value, and a type string naming the value's Java
 * class. The holder constructor reads the type first and uses it to turn the stored string back
 * into an Integer, Long, Double, String, Date or Boolean. toObjectStateHolder writes every value
 * out as a string, formatting dates with DateParser. setValue keeps the type in step with the
 * value's class, and clone copies fields without copying the value object.
 */
package dortanor.common.system.types.reporting;

import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.utils.parser.DateParser;

import java.io.Serializable;
import java.util.Date;

/**
 * Data model for ReportFunctionParam obejct
 *
 * Class that represents a report function parameter (ObjectStateHolder), which has
 * fields defined in dortanor.common.system.types.reporting.ReportFinals
 */
public class ReportFunctionParam implements Cloneable, Serializable {

	private String name = null;
	private Object value = null;
	/**
	 * Changed only through setValue or the holder constructor, because setType is private.
	 */
	private String type = null;

	public ReportFunctionParam(String name)
	{
		this.setName(name);
	}

	public ReportFunctionParam(ObjectStateHolder paramSH) {
		AttributeStateHolder attrSH = null;
		Object value = null;

		attrSH = paramSH.getAttribute(ReportFinals.ATTR_FUNCPARAM_NAME);
		if (attrSH != null) {
			try {
				this.setName(attrSH.getStringValue());
			} catch (DortanorIllegalParameterException e) {
			}
			if (this.getName() == null) {
				this.setName("");
			}
		}

		// The type has to be read before the value, because the value branch below chooses its
		// conversion from it.
		attrSH = paramSH.getAttribute(ReportFinals.ATTR_FUNCPARAM_TYPE);
		if (attrSH != null) {
			try {
				this.setType(attrSH.getStringValue());
			} catch (DortanorIllegalParameterException e) {
			}
		}

		attrSH = paramSH.getAttribute(ReportFinals.ATTR_FUNCPARAM_VALUE);
		if (attrSH != null && attrSH.getValue() != null && this.getType() != null) {
			value = null;

			// Only reached when a type attribute was present; otherwise the value stays null.
			if (this.getType().equals("Integer")) {
				// A non-numeric string throws NumberFormatException out of the constructor,
				// because nothing here catches it.
				value = new Integer((String) attrSH.getValue());
			} else if (this.getType().equals("Long")) {
				value = new Long((String) attrSH.getValue());
			} else if (this.getType().equals("Double")) {
				value = new Double((String) attrSH.getValue());
			} else if (this.getType().equals("String")) {
				value = attrSH.getValue();
			} else if (this.getType().equals("Date")) {
				value = DateParser.parse((String)attrSH.getValue());
			} else if (this.getType().equals("Boolean")) {
				value = Boolean.valueOf((String) attrSH.getValue());
			} else if (this.getType().equals("ENUM")) {
				// An "ENUM" value is stored as an Integer, so setValue then changes the type: type
				// "ENUM" with value "3" becomes Integer 3 with type "Integer". For an unrecognised
				// type, value stays null and setValue sets the type to null.
				value = new Integer((String) attrSH.getValue());
			}

			this.setValue(value);
		}
	}

	/**
	 * Exports parameter object to object state holder
	 */
	public ObjectStateHolder toObjectStateHolder()
	{
		String value = null;
		ObjectStateHolder result;

		result = new ObjectStateHolder(ReportFinals.CLASS_REPORTFUNCTIONPARAM, ReportFinals.REPORT_SUBSYSTEM);
		try {
			result.setAttribute(new AttributeStateHolder(ReportFinals.ATTR_FUNCPARAM_NAME,this.getName(), "String"));

			// value
			if("Date".equals(this.getType())){
				// Dates are formatted by DateParser, the counterpart of the parse in the
				// constructor; other values use toString, and a null value becomes "".
				value = DateParser.parse((Date)this.getValue());
			}
			else{
				value = this.getValue()!=null?this.getValue().toString():"";
			}
			result.setAttribute(new AttributeStateHolder(ReportFinals.ATTR_FUNCPARAM_VALUE,value, "String"));

			// The type is written after the value, but on reading it is consumed first.
			result.setAttribute(new AttributeStateHolder(ReportFinals.ATTR_FUNCPARAM_TYPE,this.getType(), "String"));
		} catch (DortanorIllegalParameterException e) {
		}

		return result;
	}

	/**
	 * @param name The name to set.
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return Returns the name.
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * @param value The value to set.
	 */
	public void setValue(Object value) {
		String type = null;

		// The type comes from the value's runtime class, so setValue of a Long 5 gives "Long";
		// null or any other class gives a null type.
		if (value instanceof Integer) {
			type = "Integer";
		} else if (value instanceof Long) {
			type = "Long";
		} else if (value instanceof Double) {
			type = "Double";
		} else if (value instanceof String) {
			type = "String";
		} else if (value instanceof Date) {
			type = "Date";
		} else if (value instanceof Boolean) {
			type = "Boolean";
		}

		this.value = value;
		this.setType(type);
	}

	/**
	 * @return Returns the value.
	 */
	public Object getValue() {
		return this.value;
	}

	/**
	 * @return Returns the type.
	 */
	public String getType() {
		return this.type;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#clone()
	 */
	public Object clone() {
		Object meCloned = null;

		try {
			// super.clone copies the fields only, so the clone shares the same value object, such
			// as the same Date instance.
			meCloned = super.clone();
		} catch (CloneNotSupportedException e) {
		}

		return meCloned;
	}

	/**
	 * @param type The type to set.
	 */
	private void setType(String type) {
		this.type = type;
	}
}
