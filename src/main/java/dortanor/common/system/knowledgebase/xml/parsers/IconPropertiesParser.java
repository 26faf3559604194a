/*
 * Reads icon rules from XML. setAttrs records which attribute the rules test, and each CONDITION
 * element adds a pairing of its VALUE with a PICTURE. Conditions are taken directly from
 * attributes, so no child parser is returned, and addValue and addChild do nothing.
 */
package dortanor.common.system.knowledgebase.xml.parsers;

import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.system.knowledgebase.IconProperties;
import dortanor.common.system.knowledgebase.xml.IParser;

import org.xml.sax.Attributes;

public class IconPropertiesParser extends IconProperties implements IParser {

	public IParser addElement(String elementName, Attributes attrs) throws DortanorIllegalParameterException {
		// The condition is stored at once from the attributes. A missing VALUE or PICTURE is
		// passed on as null.
		if (elementName.equals("CONDITION")) {
			String value = attrs.getValue("VALUE");
			String icon = attrs.getValue("PICTURE");
			addCondition(value,icon);
		}

		return null;
	}

    public void addValue(String elementName, String val) throws DortanorIllegalParameterException {
    }

    public void addChild(String childName, IParser child) throws DortanorIllegalParameterException {
    }

    public void setAttrs(Attributes attrs) throws DortanorIllegalParameterException {
     setAttributeName(attrs.getValue("ATTR_NAME"));
    }



    public String getRootElement() {
        return XML_ROOT;
    }

    /**
     * Delegates unchanged. Declaring it here makes convertType accessible to other classes in this
     * package.
     */
    protected void convertType(int newTypeId){
		super.convertType(newTypeId);
	}

}
