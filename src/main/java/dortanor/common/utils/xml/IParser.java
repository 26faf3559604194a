package dortanor.common.utils.xml;

import dortanor.common.system.exceptions.DortanorIllegalParameterException;

import org.xml.sax.Attributes;

/**
 * Callbacks through which CommonHandler builds an object tree from SAX events. An implementor
 * stands for one XML element named by getRootElement.
 */
public interface IParser {

	/**
	 * Returns the parser for a nested element, or null when the element is a simple value that
	 * this object takes through setValue.
	 */
	public IParser createChild(String elementName, Attributes attrs) throws DortanorIllegalParameterException;

	/**
	 * Takes a child built by createChild once its closing tag is reached.
	 */
	public void setChild(String childName, IParser child) throws DortanorIllegalParameterException;

	/**
	 * Takes the trimmed text of an element that closes while this object is current.
	 */
	public void setValue(String elementName, String value) throws DortanorIllegalParameterException;

	/**
	 * Takes the attributes of this object's own element.
	 */
	public void setAttrs(Attributes attrs) throws DortanorIllegalParameterException;

	/**
	 * @return the name of the element this object stands for
	 */
	public String getRootElement();
}
