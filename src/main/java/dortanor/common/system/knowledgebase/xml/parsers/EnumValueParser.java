/*
 * Builds one enum value from an ENUM_VALUE element. setAttrs reads the key, the icon and an
 * optional colour from the element's attributes, and addValue stores the element's text as the
 * value. addElement returns null and addChild does nothing, so nested elements produce no child
 * parsers.
 */
package dortanor.common.system.knowledgebase.xml.parsers;

import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.system.knowledgebase.EnumValue;
import dortanor.common.system.knowledgebase.xml.IParser;

import org.xml.sax.Attributes;

class EnumValueParser extends EnumValue implements IParser {

    public IParser addElement(String elementName, Attributes attrs) throws DortanorIllegalParameterException {
        return null;
    }

    public void addValue(String elementName, String value) throws DortanorIllegalParameterException {
        setValue(value);
    }


    public void addChild(String childName, IParser child) throws DortanorIllegalParameterException {
    }

    public void setAttrs(Attributes attrs) throws DortanorIllegalParameterException {
        // Integer.parseInt throws an unchecked NumberFormatException when KEY is missing or not an
        // integer, and that exception passes out of setAttrs.
        setKey(Integer.parseInt(attrs.getValue("KEY")));
        setIcon(attrs.getValue("ICON"));
        String RED = attrs.getValue("RED");
        String GREEN = attrs.getValue("GREEN");
        String BLUE = attrs.getValue("BLUE");
        // A colour is set only when at least one channel attribute is present, and each missing
        // channel becomes 0. For example, RED="255" alone gives the colour (255, 0, 0).
        if (RED != null || GREEN != null || BLUE != null) {
            setColor(RED == null ? 0 : Integer.parseInt(RED), GREEN == null ? 0 : Integer.parseInt(GREEN),
                     BLUE == null ? 0 : Integer.parseInt(BLUE));
        }
    }

    public String getRootElement() {
        return "ENUM_VALUE";
    }
}
