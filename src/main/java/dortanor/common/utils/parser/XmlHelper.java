package dortanor.common.utils.parser;

import java.io.StringWriter;

import org.apache.log4j.Category;
import org.jdom.Attribute;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

public class XmlHelper {

	/**
	 * classForName turns a missing class into NoClassDefFoundError, so a bad name fails while this
	 * class loads.
	 */
	static Category cat = Category.getInstance(classForName("dortanor.common.utils.parser.XmlHelper").getName());

	/*
	 * This function receive the name of the required attribute(parameters), its
	 * element (structure, send for example the InputMapping/./Element) and
	 * default parameter. This function look for the required parameters in the
	 * requested element. If its value is "true" it returns 1, otherwise 0.
	 * If the element or the attribute is absent it returns the default.
	 */
	public static int getAttributeBoolean(Element attrElement,
			String attrName, int defaultValue) {
		if (attrElement == null) {
			return defaultValue;
		}
		// Any value other than "true", in any case, gives 0, not the default; the default applies
		// only when the element or attribute is absent.
		int value = 0;
		Attribute tempAttribute = attrElement.getAttribute(attrName);
		if (tempAttribute == null) {
			value = defaultValue;
		} else {
			String tempString = tempAttribute.getValue();
			if (tempString.equalsIgnoreCase("true")) {
				value = 1;
			}
		}
		return value;
	}

	/*
	 * The same function but with default parameter (0) - false.
	 */
	public static int getAttributeBoolean(Element attrElement, String attrName) {
		return getAttributeBoolean(attrElement, attrName, 0);
	}
	
	
	public static boolean getAttributeBooleanValue(Element attrElement,
			String attrName, boolean defaultValue) {
		if (attrElement == null) {
			return defaultValue;
		}
		// As in the int form, only a missing element or attribute yields the default; any other
		// text gives false.
		boolean value = false;
		
		Attribute tempAttribute = attrElement.getAttribute(attrName);
		if (tempAttribute == null) {
			value = defaultValue;
		} else {
			String tempString = tempAttribute.getValue();
			value = tempString.equalsIgnoreCase("true");
		}
		return value;
	}

	public static boolean getAttributeBooleanValue(Element attrElement, String attrName) {
		return getAttributeBooleanValue(attrElement, attrName, false);
	}
	
	/*
	 * This function receive the name of the required attribute(parameters) as
	 * int, its element (structure, send for example the InputMapping/./<Element>)
	 * and default value.
	 */
	public static int getAttributeInt(Element attrElement, String attrName,
			int defaultValue) {
		if (attrElement == null) {
			return defaultValue;
		}
		Attribute tempAttribute = attrElement.getAttribute(attrName);
		int value = defaultValue;
		if (tempAttribute != null) {
			try {
				// A value that is not an integer is logged and the default is kept, so callers
				// never see the parse error.
				value = tempAttribute.getIntValue();
			} catch (Exception e) {
				cat.error(" not int value - replaced with default " + defaultValue,
						e);
			}
		}
		return value;
	}

	/*
	 * The same function but with default parameter (0).
	 */
	public static int getAttributeInt(Element attrElement, String attrName) {
		return getAttributeInt(attrElement, attrName, 0);
	}

	/*
	 * This function receive the name of the required attribute(parameters), its
	 * element (structure, send for example the InputMapping/./Element) and
	 * default parameter. This function look for the required parameters in the
	 * requested element, and return its value as String. If the parameter is
	 * absent and return the default value.
	 */
	public static String getAttributeString(Element attrElement,
			String attrName, String defaultValue) {
		if (attrElement == null) {
			return defaultValue;
		}
		String value = defaultValue;
		Attribute tempAttribute = attrElement.getAttribute(attrName);
		if (tempAttribute == null) {
			value = defaultValue;
		} else {
			value = tempAttribute.getValue();
		}
		return value;
	}

	/*
	 * The same function but with default parameter (null).
	 */
	public static String getAttributeString(Element attrElement, String attrName) {
		return getAttributeString(attrElement, attrName, null);
	}

	/*
	 * Returns the text of the named child element, or the default value if
	 * the element or the child is absent.
	 */
	public static String getElementString(Element attrElement,
			String elementName, String defaultValue) {
		if (attrElement == null) {
			return defaultValue;
		}
		// An empty child element returns "" rather than the default; only a missing child gives
		// the default.
		String tempString = attrElement.getChildText(elementName);
		if (tempString == null) {
			return defaultValue;
		}
		return tempString;
	}

	/*
	 * similar to above method, returns the boolean value of the named child
	 * element if it exists.
	 */
	public static boolean getElementBoolean(Element attrElement,
			String elementName, boolean defaultValue) {
		if (attrElement == null) {
			return defaultValue;
		}
		String tempString = attrElement.getChildText(elementName);
		boolean val = defaultValue;
		if (tempString != null) {
			val = tempString.equalsIgnoreCase("true");
		}
		return val;
	}

	/*
	 * similar to above method, returns the boolean value of the named child
	 * element as int (1 for "true", otherwise 0).
	 */
	public static int getElementBooleanAsint(Element element,
			String elementName, int defaultValue) {
		if (element == null) {
			return defaultValue;
		}
		String stringValue = element.getChildText(elementName);
		int isTrue = 0;
		if (stringValue != null) {
			isTrue = stringValue.equalsIgnoreCase("true") ? 1 : 0;
		} else {
			isTrue = defaultValue;
		}
		return isTrue;
	}

	/*
	 * The same function but with default parameter (0) - false.
	 */
	public static int getElementBooleanAsint(Element element, String elementName) {
		return getElementBooleanAsint(element, elementName, 0);
	}

	/*
	 * This function converts a org.jdom.Element to a xml valid string
	 */
	public static String toXmlString(Element element) {
		// Returns "" for a null element or a failed output, never null.
		String xmlString = "";
		if (element != null) {
			try {
				XMLOutputter xmlOut = new XMLOutputter();
				StringWriter strWriter = new StringWriter();
				xmlOut.output(element, strWriter);
				// The declaration claims ISO-8859-1, but the returned Java string carries no
				// encoding, so whoever writes it out must use that charset.
				xmlString = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>"
						+ strWriter.toString();
			} catch (Exception ex) {
				cat.warn("Failed on parsing XML element " + element.getName(), 
						ex);
			}
		}
		return xmlString;
	}
	
	public static String prettyPrintXml(Element element){
		//provide an external function for formatting the input xml
		XMLOutputter outputter = new XMLOutputter();
		outputter.setIndent("\t");
		outputter.setTextNormalize(true);
		outputter.setNewlines(true);
		return(outputter.outputString(element));
	}
	public static boolean isByteValid(int aByte){
		// Accepts printable ASCII 32 to 126 plus tab (9), line feed (10) and carriage return (13).
		if(aByte>=32&&aByte<=126) return true;
		if(aByte==10||aByte==13||aByte==9) return true;
		return false;
	}
	static Class<?> classForName(String name) {
		Class<?> clazz;
		try {

			clazz = Class.forName(name);
		} catch (ClassNotFoundException classnotfoundexception) {
			throw new NoClassDefFoundError(classnotfoundexception.getMessage());
		}
		return clazz;
	}	
}
