/*
 * Collects the TYPE_DEF children of a TYPE_VECTOR element into this vector. addElement creates and
 * fills a TypeDefParser for each TYPE_DEF, and addChild appends the completed child. The vector
 * element reads no attributes or text.
 */
package dortanor.common.system.knowledgebase.xml.parsers;

import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.system.knowledgebase.vectors.TypeDefVector;
import dortanor.common.system.knowledgebase.xml.IParser;

import org.xml.sax.Attributes;

class TypeDefVectorParser extends TypeDefVector implements IParser {
    public IParser addElement(String elementName, Attributes attrs) throws DortanorIllegalParameterException {
        IParser elem = null;
        // Any other element name returns null, so no parser exists for it.
        if (elementName.equals("TYPE_DEF")) {
            elem = new TypeDefParser();
            elem.setAttrs(attrs);
        }
        return elem;
    }


    public void addValue(String elementName, String value) throws DortanorIllegalParameterException {
    }

    public void addChild(String childName, IParser child) throws DortanorIllegalParameterException {
        // Children of any other parser type are ignored.
        if (child instanceof TypeDefParser)
            add((TypeDefParser)child);
    }


    public void setAttrs(Attributes attrs) throws DortanorIllegalParameterException {
    }

    public String getRootElement() {
        return "TYPE_VECTOR";
    }

}
