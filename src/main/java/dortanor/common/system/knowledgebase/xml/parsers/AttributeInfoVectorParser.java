/*
 * Collects the ATTRIBUTE elements under an ATTRIBUTE_VECTOR root into the vector that this class
 * extends. Each ATTRIBUTE start tag gets its own AttributeInfoParser, and when that element
 * closes, CommonHandler passes it back through addChild, which appends it.
 */
package dortanor.common.system.knowledgebase.xml.parsers;

import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.system.knowledgebase.vectors.AttributeInfoVector;
import dortanor.common.system.knowledgebase.xml.IParser;

import org.xml.sax.Attributes;

class AttributeInfoVectorParser extends AttributeInfoVector implements IParser {

	public AttributeInfoVectorParser() {
	}

	public IParser addElement(String name, Attributes attrs)
			throws DortanorIllegalParameterException {
		IParser ip = null;
		// Any other element name yields null, and its text reaches addValue, which ignores it.
		if (name.equals("ATTRIBUTE")) {
			ip = new AttributeInfoParser();
			// An exception from setAttrs propagates from here, so CommonHandler records it and
			// stops the whole parse.
			ip.setAttrs(attrs);
		}
		return ip;
	}

	public void addValue(String name, String value)
			throws DortanorIllegalParameterException {
	}

	public void addChild(String name, IParser child)
			throws DortanorIllegalParameterException {
		if (child instanceof AttributeInfoParser) {
			add((AttributeInfoParser) child);
		}
	}

	public void setAttrs(Attributes attrs)
			throws DortanorIllegalParameterException {
	}

	public String getRootElement() {
		return "ATTRIBUTE_VECTOR";
	}

}
