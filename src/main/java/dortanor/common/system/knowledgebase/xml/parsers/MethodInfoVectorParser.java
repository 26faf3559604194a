/*
 * Collects the METHOD children of a METHOD_VECTOR element into this vector. addElement creates and
 * fills a MethodInfoParser for each METHOD, and addChild appends the completed child. The vector
 * element reads no attributes or text.
 */
package dortanor.common.system.knowledgebase.xml.parsers;

import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.system.knowledgebase.vectors.MethodInfoVector;
import dortanor.common.system.knowledgebase.xml.IParser;

import org.xml.sax.Attributes;

class MethodInfoVectorParser extends MethodInfoVector implements IParser {

    public IParser addElement(String elementName, Attributes attrs) throws DortanorIllegalParameterException {
        IParser elem = null;
        // Other element names, including METHOD_OVER, return null here.
        if (elementName.equals("METHOD")) {
            elem = new MethodInfoParser();
            elem.setAttrs(attrs);
        }
        return elem;
    }


    public void addValue(String elementName, String val) throws DortanorIllegalParameterException {
    }

    public void addChild(String childName, IParser child) throws DortanorIllegalParameterException{
        // Subclasses of MethodInfoParser also pass this check and are appended. Other children are
        // ignored.
        if (child instanceof MethodInfoParser) add((MethodInfoParser)child);
    }

    public void setAttrs(Attributes attrs) throws DortanorIllegalParameterException {
    }

    public String getRootElement() {
        return "METHOD_VECTOR";
    }
}
