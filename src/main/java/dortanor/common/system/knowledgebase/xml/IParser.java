package dortanor.common.system.knowledgebase.xml;

import dortanor.common.system.exceptions.DortanorIllegalParameterException;

import org.apache.log4j.Category;
import org.xml.sax.Attributes;

/**
 * Callbacks through which the knowledge base CommonHandler builds the model from SAX events. An
 * implementor stands for one XML element named by getRootElement.
 */
public interface IParser {

	/**
	 * Logger shared by the parsers.
	 */
	public static final Category cat = Category.getInstance(IParser.class.getName());

	/**
	 * Returns the parser for a nested element, or null when the element is a simple value that
	 * this object takes through addValue.
	 */
	public IParser addElement(String elementName, Attributes attrs) throws DortanorIllegalParameterException;

	/**
	 * Takes the trimmed text of an element that closes while this object is current.
	 */
	public void addValue(String elementName, String value) throws DortanorIllegalParameterException;

	/**
	 * Takes a child built by addElement once its closing tag is reached.
	 */
	public void addChild(String childName, IParser child) throws DortanorIllegalParameterException;

	/**
	 * Takes the attributes of this object's own element.
	 */
	public void setAttrs(Attributes attrs) throws DortanorIllegalParameterException;

	/**
	 * @return the name of the element this object stands for
	 */
	public String getRootElement();
}
