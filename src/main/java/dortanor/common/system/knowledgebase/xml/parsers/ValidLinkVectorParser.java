/*
 * Collects the VALIDLINK children of a VALID_LINKS element into this vector. addElement creates a
 * ValidLinkParser and fills it from its attributes, and addChild appends the completed child. The
 * vector element reads no attributes or text.
 */
package dortanor.common.system.knowledgebase.xml.parsers;

import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.system.knowledgebase.vectors.ValidLinkVector;
import dortanor.common.system.knowledgebase.xml.IParser;

import org.xml.sax.Attributes;

class ValidLinkVectorParser extends ValidLinkVector implements IParser {

    public IParser addElement(String elementName, Attributes attrs) throws DortanorIllegalParameterException {
        IParser elem = null;
        // Any other element name returns null, so no parser exists for it.
        if (elementName.equals("VALIDLINK")) {
            elem = new ValidLinkParser();
            elem.setAttrs(attrs);
        }
        return elem;
    }


    public void addValue(String elementName, String value)throws DortanorIllegalParameterException {
    }

    public void addChild(String childName, IParser child) throws DortanorIllegalParameterException{
        // Children of any other parser type are ignored.
        if (child instanceof ValidLinkParser)
            add((ValidLinkParser)child);
    }


    public void setAttrs(Attributes attrs) throws DortanorIllegalParameterException {
    }

    public String getRootElement() {
        return "VALID_LINKS";
    }

}
