/*
 * Reads an ATTRIBUTE_OVER element's XML attributes into an attribute description that is marked as
 * overloaded, so that a class can replace an attribute it inherits. Unlike the base parser, it
 * rejects a blank name or type with DortanorIllegalParameterException and does not translate old
 * type names. Both getXmlRoot and getRootElement return the same XML_ROOT string, which lets
 * CommonHandler recognise the closing tag and hand the finished object to its parent.
 */
package dortanor.common.system.knowledgebase.xml.parsers;

import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.utils.parser.DateParser;

import org.apache.log4j.Category;
import org.xml.sax.Attributes;

class AttributeInfoOverParser extends AttributeInfoParser {
	static Category cat = Category.getInstance(AttributeInfoOverParser.class);

	public static final String XML_ROOT = "ATTRIBUTE_OVER";

	/**
	 * The flag is set at construction, before setAttrs runs, so every object this parser yields
	 * carries it.
	 */
	public AttributeInfoOverParser() {
		// re-set overload flag
		super.setOverloaded(true);
	}

	public String getXmlRoot() {
		return XML_ROOT;
	}

	@Override
	public void setAttrs(Attributes attrs)
			throws DortanorIllegalParameterException {
		String tmp;
		tmp = attrs.getValue("ATTR_NAME");
		// A whitespace-only name counts as missing: "  " trims to length 0 and throws.
		// ClassInfoParser.addElement catches this exception and only logs it.
		if (tmp == null || tmp.trim().length() == 0) {
			throw new DortanorIllegalParameterException("Attribute name is expected");
		}
		setName(tmp);
		setAlias(attrs.getValue("DISPLAY_NAME"));
		// When DISPLAY_NAME is absent, the alias repeats the name; an empty DISPLAY_NAME is kept
		// as an empty alias.
		if (getAlias() == null) {
			setAlias(getName());
		}
		tmp = attrs.getValue("ATTR_TYPE");
		if (tmp == null || tmp.trim().length() == 0) {
			throw new DortanorIllegalParameterException("Attribute type is expected");
		}
		setTypeDefName(tmp);
		tmp = attrs.getValue("SIZE");
		if (tmp != null) {
			// Integer.parseInt throws NumberFormatException on a non-numeric SIZE such as "10px";
			// that exception is unchecked and is not turned into
			// DortanorIllegalParameterException.
			setValueSize(Integer.parseInt(tmp));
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
		tmp = attrs.getValue("KEY");
		if (tmp != null) {
			setKey(Boolean.valueOf(tmp).booleanValue());
		}
		tmp = attrs.getValue("MANDATORY");
		if (tmp != null) {
			setRequired(Boolean.valueOf(tmp).booleanValue());
		}
		tmp = attrs.getValue("READ_ONLY");
		if (tmp != null) {
			// READ_ONLY is inverted, so READ_ONLY="true" stores editable as false. Boolean.valueOf
			// yields true only for "true" in any letter case, so "yes" reads as false.
			setEditable(!Boolean.valueOf(tmp).booleanValue());
		}
		tmp = attrs.getValue("LIST");
		if (tmp != null) {
			setList(Boolean.valueOf(tmp).booleanValue());
		}
		tmp = attrs.getValue("SAVE_HISTORY");
		if (tmp != null) {
			setHistorical(Boolean.valueOf(tmp).booleanValue());
		}
		tmp = attrs.getValue("ASSET");
		if (tmp != null) {
			setAsset(Boolean.valueOf(tmp).booleanValue());
		}
		tmp = attrs.getValue("COMPARABLE");
		if (tmp != null) {
			setComparable(Boolean.valueOf(tmp).booleanValue());
		}
		tmp = attrs.getValue("DESCRIPTION");
		if (tmp != null) {
			setDescription(tmp);
		}
		tmp = attrs.getValue("DEFAULT_VALUE");
		// An empty DEFAULT_VALUE is skipped the same way as an absent one, which leaves any
		// earlier default untouched.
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
			// A type code outside 1 to 7 matches no case, so null is stored as the default.
			setDefaultValue(defaultValue);
		}
	}

	@Override
	public String getRootElement() {
		return XML_ROOT;
	}
}
