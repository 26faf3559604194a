/*
 * Fills a method description from a METHOD element. setAttrs reads the name, type, description and
 * optional confirmation flag from attributes. The text of nested COMMAND and PARAM elements
 * arrives through addValue with the element name. addElement returns null, so those nested
 * elements get no parser of their own.
 */
package dortanor.common.system.knowledgebase.xml.parsers;

import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.system.knowledgebase.MethodInfo;
import dortanor.common.system.knowledgebase.xml.IParser;

import org.xml.sax.Attributes;

class MethodInfoParser extends MethodInfo implements IParser {

    public IParser addElement(String elementName, Attributes attrs) throws DortanorIllegalParameterException {
        return null;
    }

    public void addValue(String elementName, String value) throws DortanorIllegalParameterException{
        // A COMMAND replaces the command, and each PARAM adds one parameter in order. Other
        // element names are ignored.
        if (elementName.equals("COMMAND"))
            setCommand(value);
        else
        if (elementName.equals("PARAM"))
            addParam(value);
    }


    public void addChild(String childName, IParser child) throws DortanorIllegalParameterException {
    }

    public void setAttrs(Attributes attrs) throws DortanorIllegalParameterException {
        setName(attrs.getValue("NAME"));
        setType(attrs.getValue("TYPE"));
        setDescription(attrs.getValue("DESCRIPTION"));
		String value = attrs.getValue("CONFIRMATION");
        // Confirmation is left unchanged when the attribute is absent. Boolean.valueOf gives true
        // only for "true" in any case.
        if (value!=null) setConfirmation(Boolean.valueOf(value));
    }

    public String getRootElement() {
        return "METHOD";
    }
}
