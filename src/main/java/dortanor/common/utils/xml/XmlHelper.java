package dortanor.common.utils.xml;

import dortanor.common.system.defines.SystemParameters;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

/**
 * Class with some utils methods for working with xml
 *
 */
public class XmlHelper
{
	/**
	 * Changes illegal xml characters to their correct equivalent entity
	 * - amp to &amp;amp;;
	 * - lt to &amp;lt;
	 * - gt to &amp;gt;
	 * - all characters that are not valid xml characters are dropped
	 * 
	 * @param	theValue
	 * 			String or any object that its toString function is a string representation
	 * 			to convert
	 * 
	 * @return  converted string
	 */
	public static String checkElementText(Object theValue) 
	{
        String text;
        
        // A null value gives empty text instead of the string "null".
        if (theValue == null) {
            text = "";
        } else {
            String strVal = theValue.toString();
            int strLength = strVal.length();
            
            // Twenty spare chars leave room for a few entity expansions before the buffer has to
            // grow.
            StringBuffer buffer = new StringBuffer(strLength + 20);
            for (int i = 0; i < strLength; i++) {
                char ch = strVal.charAt(i);
                
                // Only these three characters become entities; quotes pass through unchanged, so
                // the result is meant for element text, not attribute values.
                switch (ch) {
                    case '<' :
                        buffer.append("&lt;");
                        break;
                        
                    case '>' :
                        buffer.append("&gt;");
                        break;
                        
                    case '&' :
                        buffer.append("&amp;");
                        break;
                    
                    default:
                    	// Characters outside the allowed set are dropped silently, so the output
                    	// can be shorter than the input.
                    	if (Character.isHighSurrogate(ch) && i + 1 < strLength
                    			&& Character.isLowSurrogate(strVal.charAt(i + 1))) {
                    		buffer.append(ch).append(strVal.charAt(++i));
                    	} else if (isXMLCharacter(ch)) {
                    		buffer.append(ch);
                    	}
                        break;
                }
            }
            text = buffer.toString();   
       }
        
        return text;
	}
	
	/**
	 * A char is a valid XML character if and only if it matches the production: 
	 *	 	Char ::= #x9 | #xA | #xD | [#x20-#xD7FF] | [#xE000-#xFFFD] | [#x10000-#x10FFFF]
	 * This check additionally rejects #xAE.
	 * 
	 * @param c
	 * 			character to check 
	 * 
	 * @return  true - if the character is legal, false otherwise
	 */
	public static boolean isXMLCharacter(char c)
	{
		boolean toReturn = false;
		
		// Tab, line feed and carriage return are the only control characters kept.
		if (c == 0x9 || c == 0xA || c == 0xD) {
			return true;
		} else if (c == 0xAE){
			return false;
		} else if (c < 0x20) {
			return false;
		} else if (c <= 0xD7FF) {
			return true;
		} else 	if (c < 0xE000) {
			return false;
		} else if (c <= 0xFFFD) {
			return true;
		} else if (c < 0x10000) {
			return false;
		} else if (c <= 0x10FFFF) {
			return true;
		}
		
		return toReturn;
	}
	
	/**
	 * Formats an element with given name and value
	 * in the format:
	 * <elementName>value<\elementName>
	 * without attributes
	 * 
	 * @param	elementName
	 * 			the name of the element
	 * @param	theElementText
	 * 			text of the element
	 *  
	 * @return	xml element
	 */
	public static String makeElement(String elementName, Object theElementText) 
	{
		// The cast picks the Map overload; a bare null would be ambiguous between the Map and
		// Collection overloads.
		return makeElement(elementName, theElementText, (Map)null);
	}
	
	/**
	 * Formats an element with given name and value
	 * in the format:
	 * <elementName>value<\elementName>
	 * 
	 * @param	elementName
	 * 			the name of the element
	 * @param	theElementText
	 * 			text of the element
	 * @param	attributes
	 * 			Map of attributes, assumes keys are attribute names and values are
	 * 			their values
	 *  
	 * @return	xml element
	 */
	public static String makeElement(String elementName, Object theElementText, Map attributes) 
	{
	    StringBuffer element = new StringBuffer("<"); //$NON-NLS-1$
	    element.append(elementName);
	    element.append(makeAttributes(attributes));
	    // A null value produces a self-closing element such as <name/>, while an empty string
	    // produces <name></name>.
	    if (theElementText == null) {
	    	element.append("/>"); //$NON-NLS-1$
	    } else {
		    element.append(">"); //$NON-NLS-1$
		    // Only the text is escaped; the element name and attribute values are written as
		    // given.
		    element.append(checkElementText(theElementText));
		    element.append(closeElement(elementName));
	    }
	    
	    return element.toString();
	}
	
	/**
	 * Formats an element with given name and value
	 * in the format:
	 * <elementName>value<\elementName>
	 * 
	 * @param	elementName
	 * 			the name of the element
	 * @param	theElementText
	 * 			text of the element
	 * @param	attributes
	 * 			Collection of attributes. Each member of the collection is an Object array
	 * 			of length 2 where first element is attribute name and second is attribute value
	 *  
	 * @return	xml element
	 */
	public static String makeElement(String elementName, Object theElementText, Collection attributes) 
	{
	    StringBuffer element = new StringBuffer("<"); //$NON-NLS-1$
	    element.append(elementName);
	    element.append(makeAttributes(attributes));
	    if (theElementText == null) {
	    	element.append("/>"); //$NON-NLS-1$
	    } else {
		    element.append(">"); //$NON-NLS-1$
		    element.append(checkElementText(theElementText));
		    element.append(closeElement(elementName));
	    }
	    
	    return element.toString();
	}
	
	
	/**
	 * Makes an string representation of an int element in the format
	 * <elementName>value</elementName>
	 * 
	 * @param elementName
	 * 			name of the xml element
	 * @param value
	 * 			value of the element
	 * @return	xml representation
	 */
	public static String makeElement(String elementName, int value)
	{
		// The int is written directly with no escaping, which is enough since digits and the sign
		// need none.
		return new StringBuffer(openElement(elementName)).append(value).
								append(closeElement(elementName)).toString();
	}
	
	/**
	 * Makes an string representation of an boolean element in the format
	 * <elementName>value</elementName>
	 * 
	 * @param elementName
	 * 			name of the xml element
	 * @param value
	 * 			value of the element
	 * @return	xml representation
	 */
	public static String makeElement(String elementName, boolean value)
	{
		return new StringBuffer(openElement(elementName)).append(value).
								append(closeElement(elementName)).toString();
	}
	
	/**
	 * Formats a self closing element with given name
	 * 
	 * @param	elementName
	 * 			name of the element
	 */
	public static String makeElement(String elementName) 
	{
		// Passing null as the text makes this a self-closing element with no attributes.
		return makeElement(elementName, null);
	}
	
	/**
	 * Formats a self open element with given name
	 * 
	 * @param	elementName
	 * 			name of the element
	 * @param	attributes
	 * 			Map of attributes, assumes keys are attribute names and values are
	 * 			their values
	 */
	public static String openElement(String elementName, Map attributes) 
	{
	    StringBuffer element = new StringBuffer("<"); //$NON-NLS-1$
	    element.append(elementName);
	    element.append(makeAttributes(attributes));
	    element.append(">"); //$NON-NLS-1$
	    
	    return element.toString();
	}
	
	
	/**
	 * Formats a self open element with given name
	 * 
	 * @param	elementName
	 * 			name of the element
	 * @param	attributes
	 * 			Collection of attributes. Each member of the collection is an Object array
	 * 			of length 2 where first element is attribute name and second is attribute value
	 */
	public static String openElement(String elementName, Collection attributes) 
	{
	    StringBuffer element = new StringBuffer("<"); //$NON-NLS-1$
	    element.append(elementName);
	    element.append(makeAttributes(attributes));
	    element.append(">"); //$NON-NLS-1$
	    
	    return element.toString();
	}
	
	
	/**
	 * Formats a self open element with given name
	 * 
	 * @param	elementName
	 * 			name of the element
	 */
	public static String openElement(String elementName) 
	{
		return new StringBuffer("<").append(elementName).append(">").toString();	
	}
	
	/**
	 * Formats the ending of an xml element, used together with the above functions
	 * 
	 * @param	elementName
	 * 			name of the element
	 */
	public static String closeElement(String elementName)
	{
		return new StringBuffer("</").append(elementName).append(">").toString();
	}
	
	/**
	 * Formats a list of attributes as string with this format"
	 * id="muji" bla="muji muji" etc...
	 * 
	 * @param attributes
	 * 			Map of attributes, assumes keys are attribute names and values are
	 * 			their values
	 * 
	 * @return	if the attributes are valid, a string will this format is returned:
	 * 			id="muji" bla="muji muji" etc...
	 * 			Note the string starts with space, so it can be concated to other string
	 * 			such that:
	 * 			<elementXX(attributes)> 
	 *			Otherwise empty string is returned
	 */
	private static String makeAttributes(Map attributes)
	{
		StringBuffer buffer = new StringBuffer();
		if (attributes != null) {
			// Attributes follow the map's iteration order, so a HashMap gives no fixed order.
			for (Iterator iter = attributes.keySet().iterator(); iter.hasNext();) {
				Object attrName = iter.next();
                Object attrValue = attributes.get(attrName);
                // An entry with a null value is left out completely instead of being written as an
                // empty attribute.
                if (attrValue != null) {
                	buffer.append(" "); //$NON-NLS-1$
                	buffer.append(attrName);
                	buffer.append("=\""); //$NON-NLS-1$
                	// Values are added with toString and no escaping, so a double quote or
                	// ampersand in a value ends up in the output as is.
                	buffer.append(attrValue);
                	buffer.append("\""); //$NON-NLS-1$
                }
			}			
		}
		
		// Each attribute starts with a space, so the result can follow the element name directly;
		// no attributes give an empty string.
		return buffer.toString();
	}
	
	
	/**
	 * Formats a list of attributes as string with this format"
	 * id="muji" bla="muji muji" etc...
	 * 
	 * @param attributes
	 * 			Collection of attributes. Each member of the collection is an Object array
	 * 			of length 2 where first element is attribute name and second is attribute value
	 * 
	 * @return	if the attributes are valid, a string will this format is returned:
	 * 			id="muji" bla="muji muji" etc...
	 * 			Note the string starts with space, so it can be concated to other string
	 * 			such that:
	 * 			<elementXX(attributes)> 
	 *			Otherwise empty string is returned
	 */
	private static String makeAttributes(Collection attributes)
	{
		StringBuffer buffer = new StringBuffer();
		if (attributes != null) {
			for (Iterator iter = attributes.iterator(); iter.hasNext();) {
				// Each entry must be an Object array whose first two items are name and value; any
				// other entry type fails with a ClassCastException.
				Object[] attr = (Object[])iter.next();
				// A null entry is skipped, but a null value inside an array is written as the text
				// null.
				if (attr != null) {
                	buffer.append(" "); //$NON-NLS-1$
                	buffer.append(attr[0]);
                	buffer.append("=\""); //$NON-NLS-1$
                	buffer.append(attr[1]);
                	buffer.append("\""); //$NON-NLS-1$
				}
			}			
		}
		
		return buffer.toString();
	}
	
	/**
	 * Builds the xml declaration with the given encoding.
	 */
	public static String getEncoding(String encoding) {
		// The encoding is copied into the declaration as given, for example "UTF-8" gives <?xml
		// version="1.0" encoding="UTF-8"?>.
		return new StringBuffer("<?xml version=\"1.0\" encoding=\"").append(encoding).append("\"?>").toString();
	}
    
	/**
	 * Builds the xml declaration with the default encoding.
	 */
	public static String getEncoding() {
		return getEncoding(SystemParameters.XML_DEFAULT_ENCODING);
	}

}
