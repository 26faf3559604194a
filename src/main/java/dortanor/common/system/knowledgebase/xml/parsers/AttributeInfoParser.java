/*
 * Builds an attribute description from the XML attributes on an ATTRIBUTE element's start tag. All
 * of its data comes from setAttrs: addElement returns null, so CommonHandler treats any nested
 * element as a text value, and addValue and addChild ignore those values. Legacy type names from
 * DortanorTypes are rewritten to current names before the type is stored. The default value is
 * then converted to a Java object chosen by the attribute's type code. The full and partial
 * override parsers extend this class and replace setAttrs.
 */
package dortanor.common.system.knowledgebase.xml.parsers;

import dortanor.common.system.defines.DortanorTypes;
import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.system.knowledgebase.AttributeInfo;
import dortanor.common.system.knowledgebase.xml.IParser;
import dortanor.common.utils.parser.DateParser;

import org.apache.log4j.Category;
import org.xml.sax.Attributes;

class AttributeInfoParser extends AttributeInfo implements IParser {
	static Category cat = Category.getInstance(AttributeInfoParser.class);

	public AttributeInfoParser() {
	}

	public IParser addElement(String name, Attributes attrs)
			throws DortanorIllegalParameterException {
		// Returning null tells CommonHandler that no child object is created for a nested element.
		IParser ip = null;
		return ip;
	}

	public void addValue(String name, String value)
			throws DortanorIllegalParameterException {
	}

	public void addChild(String name, IParser child)
			throws DortanorIllegalParameterException {
	}

	public void setAttrs(Attributes attrs)
			throws DortanorIllegalParameterException {
		// ATTR_NAME is not checked here; a missing name is passed on as null, and the alias then
		// falls back to it.
		setName(attrs.getValue("ATTR_NAME"));
		setAlias(attrs.getValue("DISPLAY_NAME"));
		if (getAlias() == null) {
			setAlias(getName());
		}
		String typeDefName = attrs.getValue("ATTR_TYPE");
		// support old types
		if (typeDefName.equals(DortanorTypes.INTEGER_DEF_OLD)) {
			typeDefName = "Integer";
		} else if (typeDefName.equals(DortanorTypes.LONG_DEF_OLD)) {
			typeDefName = "Long";
		} else if (typeDefName.equals(DortanorTypes.DOUBLE_DEF_OLD)) {
			typeDefName = "Double";
		} else if (typeDefName.equals(DortanorTypes.STRING_DEF_OLD)) {
			typeDefName = "String";
		} else if (typeDefName.equals(DortanorTypes.DATE_DEF_OLD)) {
			typeDefName = "Date";
		} else if (typeDefName.equals(DortanorTypes.BOOLEAN_DEF_OLD)) {
			typeDefName = "Boolean";
		}
		setTypeDefName(typeDefName);
		String tmp = attrs.getValue("SIZE");
		if (tmp != null) {
			// A non-numeric SIZE makes parseInt throw an unchecked NumberFormatException.
			setValueSize(Integer.parseInt(tmp));
		}
		tmp = attrs.getValue("LIST");
		if (tmp != null) {
			setList(Boolean.valueOf(tmp).booleanValue());
		}
		tmp = attrs.getValue("KEY");
		if (tmp != null) {
			setKey(Boolean.valueOf(tmp).booleanValue());
		}
		tmp = attrs.getValue("MANDATORY");
		if (tmp != null) {
			setRequired(Boolean.valueOf(tmp).booleanValue());
		}
		tmp = attrs.getValue("STATIC");
		if (tmp != null) {
			setStatic(Boolean.valueOf(tmp).booleanValue());
		}
		tmp = attrs.getValue("INDEX");
		if (tmp != null) {
			setIndex(Boolean.valueOf(tmp).booleanValue());
		}
		tmp = attrs.getValue("VISIBLE");
		if (tmp != null) {
			setVisible(Boolean.valueOf(tmp).booleanValue());
		}
		tmp = attrs.getValue("READ_ONLY");
		if (tmp != null) {
			// The value is inverted: READ_ONLY="true" stores editable as false.
			setEditable(!Boolean.valueOf(tmp).booleanValue());
		}
		tmp = attrs.getValue("SAVE_HISTORY");
		if (tmp != null) {
			setHistorical(Boolean.valueOf(tmp).booleanValue());
		}
		tmp = attrs.getValue("DESCRIPTION");
		if (tmp != null) {
			setDescription(tmp);
		}
		tmp = attrs.getValue("ASSET");
		if (tmp != null) {
			setAsset(Boolean.valueOf(tmp).booleanValue());
		}
		tmp = attrs.getValue("COMPARABLE");
		if (tmp != null) {
			setComparable(Boolean.valueOf(tmp).booleanValue());
		}
		tmp = attrs.getValue("DEFAULT_VALUE");
		// An empty string is treated like an absent value. For type code 2 and DEFAULT_VALUE "42"
		// the default becomes Long 42; for code 4 the string is kept as it is; for code 5 it goes
		// through DateParser.parse. The number constructors throw NumberFormatException on text
		// such as "abc".
		if (tmp != null && !tmp.equals("")) {
			Object defaultValue = null;
			// convert the default value according to the attribute type code
			switch (getType()) {
			case 1:
				defaultValue = new Integer(tmp);
				break;
			case 2:
				defaultValue = new Long(tmp);
				break;
			case 3:
				defaultValue = new Double(tmp);
				break;
			case 4:
				defaultValue = tmp;
				break;
			case 5:
				defaultValue = DateParser.parse(tmp);
				break;
			case 6:
				defaultValue = Boolean.valueOf(tmp);
				break;
			case 7:
				defaultValue = new Integer(tmp);
				break;
			}
			// If no case matched, defaultValue is still null when it is stored here.
			setDefaultValue(defaultValue);
		}
	}

	/**
	 * The returned name must match the element name so that CommonHandler pops this parser on the
	 * ATTRIBUTE end tag.
	 */
	public String getRootElement() {
		return "ATTRIBUTE";
	}

}
