/*
 * Builds a tree of caller-supplied IParser nodes from SAX events: the constructor takes the root
 * instance, and each later opening tag asks the current node for a child, pushing the parent onto
 * a stack. Text is gathered per element and handed to the current node on each closing tag; when
 * the tag matches the current node's root element name, the node is popped and attached to its
 * parent with setChild. An exception is logged and recorded and clears the stack and current node,
 * after which later callbacks are ignored.
 */
package dortanor.common.utils.xml;

import dortanor.common.system.exceptions.DortanorIllegalParameterException;

import java.util.Stack;

import org.apache.log4j.Category;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class CommonHandler extends DefaultHandler {

	static Category cat = Category.getInstance(CommonHandler.class);

	// Object that is instantiated after parsing the XML
	private IParser currentObject = null;

	// Error that occurred during parsing of the XML
	private Exception error = null;

	// Stack of holder during parsing of the XML
	private Stack stack = new Stack();

	// Contains character data during parsing of elements with characters
	private StringBuffer textValue = new StringBuffer();

	private IParser rootInst = null;

	public CommonHandler(IParser root) {
		rootInst = root;
	}

	public void startElement(String uri, String name, String qName, Attributes attrs) {

		if (this.getError() == null) {
			try {
				resetTextValue();
				IParser nextElem = null;
				// The first element must match the root instance's root element name, or parsing
				// fails.
				if (currentObject == null) {
					nextElem = makeRoot(qName, attrs);
				} else {
					nextElem = currentObject.createChild(qName, attrs);
				}
				// A null child leaves the current node in place, so this element's closing tag
				// passes its text to that node.
				if (nextElem != null) {
					nextElem.setAttrs(attrs);
					if (currentObject != null)
						stack.push(currentObject);
					currentObject = nextElem;
				}
				return;
			} catch (Exception ex) {
				this.setError(ex);
			}
		}
	}

	public void endElement(String uri, String name, String qName) {
		if (this.getError() == null) {
			try {
				//Assume that any complex tag does not have text value!!
				currentObject.setValue(qName, textValue.toString().trim());
				// Only the tag that opened the current node pops it. Example: in <a><b>x</b></a>
				// where a's node creates no child for b, closing b calls setValue(b, x) on the a
				// node, and closing a then ends that level.
				if (currentObject.getRootElement().equals(qName)) {
					// The root has no parent on the stack, so it stays current and becomes the
					// result.
					if (!stack.isEmpty()) {
						IParser temp = (IParser) stack.pop();
						temp.setChild(qName, currentObject);
						currentObject = temp;
					}
				}
			} catch (DortanorIllegalParameterException ex) {
				this.setError(ex);
			}
		}
	}

	public void characters(char[] ch, int start, int length) {
		if (textValue != null)
			textValue.append(ch, start, length);

	}

	public Object getRootObject() {

		return currentObject;
	}

	private void setError(Exception error) {
		cat.error("Failed to parse XML", error);
		this.error = error;

		stack.clear();
		currentObject = null;
	}

	public Exception getError() {
		return error;
	}

	private void resetTextValue() {
		textValue.delete(0, textValue.length());
	}

	private IParser makeRoot(String rootName, Attributes attrs) throws Exception {
		if (!rootName.equals(rootInst.getRootElement()))
			throw new DortanorIllegalParameterException(new StringBuffer().append("Wrong root element <").append(rootName).append(">").toString());
		rootInst.setAttrs(attrs);
		return rootInst;
	}

}
