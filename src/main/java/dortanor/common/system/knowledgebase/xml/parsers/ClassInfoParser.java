/*
 * Builds a class description from a CLASS element. addElement picks a parser for each nested
 * element by its name, CommonHandler makes that parser current, and on its end tag addChild files
 * it by type and element name. Text elements such as CLASS_NAME have no parser of their own, so
 * their trimmed text arrives through addValue. setAttrs is empty, so the class's data comes only
 * from nested elements.
 */
package dortanor.common.system.knowledgebase.xml.parsers;

import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.system.knowledgebase.AttributeInfo;
import dortanor.common.system.knowledgebase.ClassInfo;
import dortanor.common.system.knowledgebase.MethodInfo;
import dortanor.common.system.knowledgebase.xml.IParser;

import org.xml.sax.Attributes;

class ClassInfoParser extends ClassInfo implements IParser {

	public IParser addElement(String name, Attributes attrs)
			throws DortanorIllegalParameterException {
		// A null result for an unlisted name means the element is handled as a text value.
		IParser ip = null;
		if (name.equals("ATTRIBUTE")) {
			ip = new AttributeInfoParser();
		} else if (name.equals("METHOD")) {
			ip = new MethodInfoParser();
		} else if (name.equals(AttributeInfoOverParser.XML_ROOT)) {
			ip = new AttributeInfoOverParser();
		} else if (name.equals(AttributeInfoOverPartialParser.XML_ROOT)) {
			ip = new AttributeInfoOverPartialParser();
		} else if (name.equals("METHOD_OVER")) {
			ip = new MethodInfoOverParser();
		} else if (name.equals("METHOD_OVER_PART")) {
			ip = new MethodInfoOverPartialParser();
		} else if (name.equals("MENU")) {
			ip = new MenuItemParser();
		} else if (name.equals(ShapePropertiesParser.XML_ROOT)) {
			ip = new ShapePropertiesParser();
		} else if (name.equals(IconPropertiesParser.XML_ROOT)) {
			ip = new IconPropertiesParser();
		}
		// Errors from a child's setAttrs are logged and swallowed, so the child is still returned
		// and later added. This differs from the vector parsers, where the same error aborts the
		// whole parse.
		try {
			if (ip != null) {
				ip.setAttrs(attrs);
			}
		} catch (DortanorIllegalParameterException ae) {
			IParser.cat.error("Error parsing class: " + toXmlString(), ae);
		}
		return ip;
	}

	public void addValue(String name, String value)
			throws DortanorIllegalParameterException {
		if (name.equals("CLASS_NAME")) {
			setName(value);
		} else if (name.equals("ALIAS")) {
			setAlias(value);
		} else if (name.equals("CLASS_TYPE")) {
			// Only the exact text OBJECT sets the object flag; "object" or any other value clears
			// it.
			setObject(value.equals("OBJECT"));
		} else if (name.equals("IS_TWO_SIDED")) {
			setTwoSided(Boolean.valueOf(value).booleanValue());
		} else if (name.equals("SEND_EVENT")) {
			setSendEvent(Boolean.valueOf(value).booleanValue());
		} else if (name.equals("INTERNAL")) {
			setInternal(Boolean.valueOf(value).booleanValue());
		} else if (name.equals("DESCRIPTION")) {
			setDescription(value);
		} else if (name.equals("DEFAULT_SHAPE")) {
			setDefaultShape(value);
		} else if (name.equals("DEFAULT_ICON")) {
			setDefaultIcon(value);
		} else if (name.equals("TAGS")) {
			setTag(value);
		} else if (name.equals("LABEL")) {
			setLabelPattern(value);
		} else if (name.equals("INHERIT_FROM")) {
			setAncestorName(value);
		}
		if (this.getName().equals("kkk")) {
			int a = 1;
		}
	}

	public void addChild(String name, IParser child)
			throws DortanorIllegalParameterException {
		// All three attribute parsers are AttributeInfo instances, so the element name decides
		// between the private and the overloaded list; full and partial overrides both go to the
		// overloaded list.
		if (child instanceof AttributeInfo) {
			if (name.equals("ATTRIBUTE")) {
				addPrivateAttribute((AttributeInfo) child);
			} else if (name.equals(AttributeInfoOverParser.XML_ROOT)) {
				addOverloadedAttribute((AttributeInfo) child);
			} else if (name.equals(AttributeInfoOverPartialParser.XML_ROOT)) {
				addOverloadedAttribute((AttributeInfo) child);
			}
		} else if (child instanceof MethodInfo) {
			if (name.equals("METHOD")) {
				addPrivateMethod((MethodInfo) child);
			} else if (name.equals("METHOD_OVER")) {
				addOverloadedMethod((MethodInfo) child);
			} else if (name.equals("METHOD_OVER_PART")) {
				addOverloadedMethod((MethodInfo) child);
			}
		} else if (child instanceof MenuItemParser) {
			setMenu((MenuItemParser) child);
		} else if (child instanceof ShapePropertiesParser) {
			setShapeProperties((ShapePropertiesParser) child);
		} else if (child instanceof IconPropertiesParser) {
			setIconProperties((IconPropertiesParser) child);
		}
	}

	public void setAttrs(Attributes attrs)
			throws DortanorIllegalParameterException {
	}

	public String getRootElement() {
		return "CLASS";
	}

	/**
	 * Set the icon and shape properties types
	 */
	void updateVisualType() {
		// Looks up the attribute named by each properties object and passes that attribute's type
		// code to convertType. The named attribute must already be present, so this should run
		// only after the class's attributes have been added.
		if (getIconProperties() != null) {
			((IconPropertiesParser) getIconProperties()).convertType(
					getAttribute(getIconProperties().getAttributeName())
							.getType());
		}
		if (getShapeProperties() != null) {
			((ShapePropertiesParser) getShapeProperties()).convertType(
					getAttribute(getShapeProperties().getAttributeName())
							.getType());
		}
	}
}
