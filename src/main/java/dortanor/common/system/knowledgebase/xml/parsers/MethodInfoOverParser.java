/*
 * Parses a METHOD_OVER element as a method marked as overloaded. It inherits the COMMAND and PARAM
 * text handling of MethodInfoParser and replaces only the root name.
 */
package dortanor.common.system.knowledgebase.xml.parsers;

import dortanor.common.system.exceptions.DortanorIllegalParameterException;

import org.xml.sax.Attributes;

class MethodInfoOverParser extends MethodInfoParser {

	public static final String XML_ROOT  =  "METHOD_OVER";

    public MethodInfoOverParser() {
		// Every instance is flagged as overloaded and records METHOD_OVER as its XML root.
		super.setOverloaded(true);
		super.setXmlRoot(XML_ROOT);
	}

	public String getXmlRoot(){
		 return XML_ROOT;
	}

    public void setAttrs(Attributes attrs) throws DortanorIllegalParameterException {
        setName(attrs.getValue("NAME"));
        setType(attrs.getValue("TYPE"));
        setDescription(attrs.getValue("DESCRIPTION"));
		String value = attrs.getValue("CONFIRMATION");
        // The confirmation flag is set only when the attribute is present, so the inherited
        // default is kept otherwise. Any text other than "true", in any case, gives false.
        if (value != null) setConfirmation(Boolean.valueOf(value));
	}

    public String getRootElement() {
        return "METHOD_OVER";
    }
}
