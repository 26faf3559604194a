/*
 * Reads an ATTRIBUTE_OVER_PART element, which overrides only some settings of an inherited
 * attribute. Instead of setting fields, it records each supplied XML attribute in the overAttrs
 * table under its own name, so a key that is absent leaves that setting alone. Nothing is required
 * here, and no validation exception is raised.
 */
package dortanor.common.system.knowledgebase.xml.parsers;

import dortanor.common.system.exceptions.DortanorIllegalParameterException;

import java.util.Hashtable;

import org.xml.sax.Attributes;

class AttributeInfoOverPartialParser extends AttributeInfoOverParser {

	public AttributeInfoOverPartialParser() {
		super();
		// written under ATTRIBUTE_OVER_PART, not under the ATTRIBUTE_OVER root of the full override
		setXmlRoot(XML_ROOT);
	}

	public static final String XML_ROOT = "ATTRIBUTE_OVER_PART";

	public String getXmlRoot() {
		return XML_ROOT;
	}

	public void setAttrs(Attributes attrs)
			throws DortanorIllegalParameterException {
		String tmp;
		tmp = attrs.getValue("ATTR_NAME");
		// Without ATTR_NAME, no table is created and nothing is recorded.
		if (tmp != null) {
			// A fresh table is created on each call, so values from an earlier call are not
			// carried over.
			overAttrs = new Hashtable();
			setName(attrs.getValue("ATTR_NAME"));
			tmp = attrs.getValue("DISPLAY_NAME");
			if (tmp != null) {
				overAttrs.put("DISPLAY_NAME", tmp);
			}
			tmp = attrs.getValue("DESCRIPTION");
			if (tmp != null) {
				overAttrs.put("DESCRIPTION", tmp);
			}
			tmp = attrs.getValue("KEY");
			if (tmp != null) {
				// Flags are stored as Boolean objects, while DISPLAY_NAME, DESCRIPTION and
				// DEFAULT_VALUE are stored as raw strings; the default is not converted by type
				// here.
				overAttrs.put("KEY", Boolean.valueOf(tmp));
			}
			tmp = attrs.getValue("MANDATORY");
			if (tmp != null) {
				overAttrs.put("MANDATORY", Boolean.valueOf(tmp));
			}
			tmp = attrs.getValue("STATIC");
			if (tmp != null) {
				overAttrs.put("STATIC", Boolean.valueOf(tmp));
			}
			tmp = attrs.getValue("VISIBLE");
			if (tmp != null) {
				overAttrs.put("VISIBLE", Boolean.valueOf(tmp));
			}
			tmp = attrs.getValue("READ_ONLY");
			if (tmp != null) {
				// READ_ONLY is applied directly as editable = not READ_ONLY rather than being put
				// in the table.
				setEditable(!Boolean.valueOf(tmp).booleanValue());
			}
			tmp = attrs.getValue("SAVE_HISTORY");
			if (tmp != null) {
				overAttrs.put("SAVE_HISTORY", Boolean.valueOf(tmp));
			}
			tmp = attrs.getValue("ASSET");
			if (tmp != null) {
				overAttrs.put("ASSET", Boolean.valueOf(tmp));
			}
			tmp = attrs.getValue("COMPARABLE");
			if (tmp != null) {
				overAttrs.put("COMPARABLE", Boolean.valueOf(tmp));
			}
			tmp = attrs.getValue("DEFAULT_VALUE");
			if (tmp != null && !tmp.equals("")) {
				overAttrs.put("DEFAULT_VALUE", tmp);
			}
		}
	}

	public String getRootElement() {
		return XML_ROOT;
	}

}
