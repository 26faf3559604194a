/*
 * Drives the knowledge-base parsers from SAX events and builds a tree of IParser objects. The
 * first start tag picks the root parser in makeRoot. Each later start tag asks the current parser
 * for a child, and a non-null child is pushed on the stack above its parent and becomes current.
 * On each end tag the collected text goes to the current parser's addValue, and when the tag names
 * the current parser's root element, that parser is popped into its parent through addChild. The
 * first error clears the tree and makes every later event do nothing.
 */
package dortanor.common.system.knowledgebase.xml.parsers;

import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.system.knowledgebase.IconProperties;
import dortanor.common.system.knowledgebase.ShapeProperties;
import dortanor.common.system.knowledgebase.xml.IParser;

import java.util.Stack;

import org.apache.log4j.Category;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class CommonHandler extends DefaultHandler {

	/**
	 * This is the parser receiving events; once the document ends it is the root, because the root
	 * is never popped.
	 */
	private IParser currentObject = null;
	private Exception error = null;
	static Category cat = Category.getInstance(CommonHandler.class
			.getName());
	/**
	 * Holds the parents of currentObject, with the innermost one on top.
	 */
	private Stack stack = new Stack();
	/**
	 * Holds the text since the last start tag. It is cleared only in startElement, so at a
	 * container's end tag it still holds the last child's text plus any whitespace.
	 */
	private StringBuffer textValue = new StringBuffer();

	public void startElement(String uri, String name, String qname,
			Attributes attrs) {
		if (getError() == null) {
			try {
				// For <CLASS_NAME>Foo</CLASS_NAME>, the buffer is emptied here and filled with Foo
				// by characters, and then endElement calls addValue("CLASS_NAME", "Foo") on the
				// enclosing parser.
				resetTextValue();
				IParser nextElem = null;
				if (currentObject == null) {
					// if there is no current object - the root is created
					nextElem = makeRoot(qname, attrs);
				} else {
					// add element to current object
					nextElem = currentObject.addElement(qname, attrs);
				}
				// A null child means the element is a text value of the current parser, which
				// stays current.
				if (nextElem != null) {
					if (currentObject != null) {
						stack.push(currentObject);
					}
					currentObject = nextElem;
				}
			} catch (DortanorIllegalParameterException ex) {
				// log exception
				setError(ex);
			}
		}
	}

	public void endElement(String uri, String name, String qname) {
		if (getError() == null) {
			// addValue is called on every end tag, including a container's own, so each parser has
			// to ignore names it does not know.
			try {
				// set value to object
				currentObject.addValue(qname, textValue.toString().trim()
						.intern());
				// pop current object and add it as child to previous object on stack
				if (currentObject.getRootElement().equals(qname)
						&& !stack.isEmpty()) {
					// The stack check leaves the root in place at its own end tag, so it stays
					// available from getRootObject.
					IParser parent = (IParser) stack.pop();
					parent.addChild(qname, currentObject);
					currentObject = parent;
				}
			} catch (DortanorIllegalParameterException ex) {
				// log exception
				setError(ex);
			}
		}
	}

	public void characters(char[] ch, int start, int length) {
		if (textValue != null) {
			textValue.append(ch, start, length);
		}
	}

	public Object getRootObject() {
		return currentObject;
	}

	private void setError(Exception error) {
		cat.error("Failed to parse XML", error);
		this.error = error;
		// Clearing the state here is what makes getRootObject return null after a failure.
		stack.clear();
		currentObject = null;
	}

	private void setError(String error) {
		setError(new DortanorIllegalParameterException(error));
	}

	public Exception getError() {
		return error;
	}

	private void resetTextValue() {
		textValue.delete(0, textValue.length());
	}

	/**
	 * Create and load root element according to top level element name.
	 * 
	 * @param rootName - top level element name
	 */
	private IParser makeRoot(String rootName, Attributes attrs)
			throws DortanorIllegalParameterException {
		IParser rootInst = null;
		// The KNOWLEDGEBASE root comes from getInstance rather than from a new object.
		if (rootName.equals("KNOWLEDGEBASE")) {
			rootInst = (IParser) KnowledgeBaseModelParser.getInstance();
		} else if (rootName.equals("TYPE_DEF")) {
			rootInst = new TypeDefParser();
		} else if (rootName.equals("CLASS")) {
			rootInst = new ClassInfoParser();
		} else if (rootName.equals("ATTRIBUTE")) {
			rootInst = new AttributeInfoParser();
		} else if (rootName.equals("METHOD")) {
			rootInst = new MethodInfoParser();
		} else if (rootName.equals("VALIDLINK")) {
			rootInst = new ValidLinkParser();
		} else if (rootName.equals("TYPE_VECTOR")) {
			rootInst = new TypeDefVectorParser();
		} else if (rootName.equals("CLASS_VECTOR")) {
			rootInst = new ClassInfoVectorParser();
		} else if (rootName.equals("ATTRIBUTE_VECTOR")) {
			rootInst = new AttributeInfoVectorParser();
		} else if (rootName.equals("METHOD_VECTOR")) {
			rootInst = new MethodInfoVectorParser();
		} else if (rootName.equals("VALID_LINKS")) {
			rootInst = new ValidLinkVectorParser();
		} else if (rootName.equals("MENU")) {
			rootInst = new MenuItemParser();
		} else if (rootName.equals(IconProperties.XML_ROOT)) {
			rootInst = new IconPropertiesParser();
		} else if (rootName.equals(ShapeProperties.XML_ROOT)) {
			rootInst = new ShapePropertiesParser();
		} else {
			// An unknown root records an error and returns null, so startElement leaves
			// currentObject null and all later events are skipped.
			setError("Unknown element: " + rootName);
		}

		if (rootInst != null) {
			rootInst.setAttrs(attrs);
		}

		return rootInst;
	}
}
