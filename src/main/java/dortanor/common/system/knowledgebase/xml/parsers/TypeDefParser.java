/*
 * Builds a type definition from a TYPE_DEF element. setAttrs sets the name and the type id, and
 * then each VALUE text or ENUM_VALUE child adds one allowed value. setAttrs must run before any
 * VALUE text arrives, because addValue chooses its conversion from getType.
 */
package dortanor.common.system.knowledgebase.xml.parsers;

import dortanor.common.system.defines.DortanorTypes;
import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.system.knowledgebase.EnumValue;
import dortanor.common.system.knowledgebase.TypeDef;
import dortanor.common.system.knowledgebase.xml.IParser;
import dortanor.common.utils.parser.DateParser;

import org.xml.sax.Attributes;

class TypeDefParser extends TypeDef implements IParser {

    public IParser addElement(String elementName, Attributes attrs) throws DortanorIllegalParameterException {
        IParser childElem = null;
        // Only ENUM_VALUE elements get a child parser. Other names return null without reading
        // attributes.
        if (elementName.equals("ENUM_VALUE"))
            childElem = new EnumValueParser();
        if (childElem != null)
            childElem.setAttrs(attrs);
        return childElem;
    }

    public void addValue(String elementName, String value) throws DortanorIllegalParameterException {
        if (elementName.equals("VALUE")) {
            // The type id chooses the conversion: 1 Integer, 2 Long, 3 Double, 4 the raw String, 5
            // a date through DateParser, 6 Boolean. Any other id drops the value. For example,
            // type 2 with text "42" adds Long 42.
            switch (getType()) {
                case 1:
                    // For the numeric cases, text that is not a number throws
                    // NumberFormatException out of addValue.
                    addValue(new Integer(value));
                    break;
                case 2:
                    addValue(new Long(value));
                    break;
                case 3:
                    addValue(new Double(value));
                    break;
                case 4:
                    addValue(value);
                    break;
                case 5:
                    addValue(DateParser.parse(value));
                    break;
                case 6:
                    addValue(Boolean.valueOf(value));
                    break;
            }
        }
    }

    public void addChild(String childName, IParser child) throws DortanorIllegalParameterException {
        // The cast is unconditional. It holds for the EnumValueParser children created by
        // addElement, which extend EnumValue, but any other child type would throw
        // ClassCastException.
        addValue((EnumValue)child);
    }

    public void setAttrs(Attributes attrs) throws DortanorIllegalParameterException {
        setName(attrs.getValue("NAME"));
        String strType = attrs.getValue("TYPE");
        // The TYPE text is converted to the numeric id that addValue switches on.
        setType(DortanorTypes.getType(strType));
    }


    public String getRootElement() {
        return "TYPE_DEF";
    }
}
