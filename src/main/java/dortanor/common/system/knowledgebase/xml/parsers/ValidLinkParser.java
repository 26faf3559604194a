/*
 * Builds a valid link from a VALIDLINK element. LINK, END1 and END2 can come from attributes in
 * setAttrs or from the text of nested elements with the same names through addValue. Text arriving
 * later overwrites the attribute value. No nested element gets a parser of its own.
 */
package dortanor.common.system.knowledgebase.xml.parsers;

import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.system.knowledgebase.ValidLink;
import dortanor.common.system.knowledgebase.xml.IParser;

import org.apache.log4j.Category;
import org.xml.sax.Attributes;

class ValidLinkParser extends ValidLink implements IParser {

    static Category cat = Category.getInstance(ValidLinkParser.class);

    public IParser addElement(String elementName, Attributes attrs) throws DortanorIllegalParameterException {
        return null;
    }


    public void addValue(String elementName, String value) throws DortanorIllegalParameterException {
        // Each matching element sets its field again, so the last one wins. Other names are
        // ignored.
        if (elementName.equals("LINK"))
            setLink(value);
        else
            if (elementName.equals("END1"))
                setEndOne(value);
            else
                if (elementName.equals("END2"))
                    setEndTwo(value);
    }

    public void addChild(String childName, IParser child) throws DortanorIllegalParameterException {
    }

    public void setAttrs(Attributes attrs) throws DortanorIllegalParameterException {
        // Every field is set here, and an absent attribute sets it to null. Element text arriving
        // afterwards through addValue replaces these values.
        setLink(attrs.getValue("LINK"));
        setEndOne(attrs.getValue("END1"));
        setEndTwo(attrs.getValue("END2"));
    }

    public String getRootElement() {
        return "VALIDLINK";
    }

}
