/*
 * Collects the ENUM_VALUE children of an ENUM_VECTOR element into this vector. addElement creates
 * a child parser and fills it from its attributes. The finished child comes back through addChild,
 * which appends it to the vector. The vector element itself reads no attributes and no text.
 */
package dortanor.common.system.knowledgebase.xml.parsers;

import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.system.knowledgebase.vectors.EnumValueVector;
import dortanor.common.system.knowledgebase.xml.IParser;

import org.xml.sax.Attributes;

class EnumValueVectorParser extends EnumValueVector implements IParser {
    public IParser addElement(String elementName, Attributes attrs) throws DortanorIllegalParameterException {
        IParser elem = null;
        // Any other element name returns null, so no parser exists for it.
        if (elementName.equals("ENUM_VALUE")) {
            elem = new EnumValueParser();
            elem.setAttrs(attrs);
        }
        return elem;
    }


    public void addValue(String elementName, String value) throws DortanorIllegalParameterException {
    }

    public void addChild(String childName, IParser child) throws DortanorIllegalParameterException {
        // Children of any other parser type are ignored without error.
        if (child instanceof EnumValueParser)
            add((EnumValueParser)child);
    }


    public void setAttrs(Attributes attrs) throws DortanorIllegalParameterException {
    }

    public String getRootElement() {
        return "ENUM_VECTOR";
    }

}
