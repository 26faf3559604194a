/*
 * Collects the CLASS elements under a CLASS_VECTOR root into the vector that this class extends.
 * Each CLASS start tag gets one ClassInfoParser, which is appended through addChild when
 * CommonHandler closes that element.
 */
package dortanor.common.system.knowledgebase.xml.parsers;

import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.system.knowledgebase.vectors.ClassInfoVector;
import dortanor.common.system.knowledgebase.xml.IParser;

import org.xml.sax.Attributes;

class ClassInfoVectorParser extends ClassInfoVector implements IParser {

	public IParser addElement(String name, Attributes attrs)
			throws DortanorIllegalParameterException {
		IParser ip = null;
		if (name.equals("CLASS")) {
			ip = new ClassInfoParser();
			// ClassInfoParser.setAttrs is empty, so this call changes nothing; class data arrives
			// through nested elements.
			ip.setAttrs(attrs);
		}
		return ip;
	}

	public void addValue(String name, String value)
			throws DortanorIllegalParameterException {
	}

	public void addChild(String name, IParser child)
			throws DortanorIllegalParameterException {
		// Children of any other type are ignored.
		if (child instanceof ClassInfoParser) {
			add((ClassInfoParser) child);
		}
	}

	public void setAttrs(Attributes attrs)
			throws DortanorIllegalParameterException {
	}

	public String getRootElement() {
		return "CLASS_VECTOR";
	}

}
