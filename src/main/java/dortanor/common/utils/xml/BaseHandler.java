/*
 * Turns nested object, attribute, vector and value elements from a SAX parse into a tree of
 * ObjectStateHolder, AttributeStateHolder and typed vector instances. startElement pushes a new
 * holder for each opening tag onto a shared stack, and endElement pops it and attaches it to
 * whatever holder is then on top, so each child is complete before its parent closes. Character
 * data is collected into textValue only while that buffer is non-null, which is after a value
 * element or a scalar-typed attribute opens. The holder popped last stays in currentObject as the
 * result; an error clears the stack and currentObject, and later start and end callbacks then do
 * nothing.
 */
package dortanor.common.utils.xml;

import dortanor.common.system.defines.DortanorTypes;
import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.vectors.BaseVector;
import dortanor.common.system.types.vectors.BooleanVector;
import dortanor.common.system.types.vectors.BytesVector;
import dortanor.common.system.types.vectors.CmdbIdsVector;
import dortanor.common.system.types.vectors.DateVector;
import dortanor.common.system.types.vectors.DoubleVector;
import dortanor.common.system.types.vectors.IntegerVector;
import dortanor.common.system.types.vectors.LongVector;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.common.system.types.vectors.StringVector;
import dortanor.common.utils.parser.DateParser;
import dortanor.common.utils.parser.OperatorParser;

import com.mercury.topaz.cmdb.shared.model.link.id.CmdbLinkID;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class BaseHandler extends DefaultHandler {
	// Object that is instantiated after parsing the XML
	private Object currentObject = null;

	// Error that occurred during parsing of the XML
	private Exception error = null;

	// Stack of holder during parsing of the XML
	private Stack stack = new Stack();

	// Contains character data during parsing of elements with characters
	private StringBuffer textValue = null;

	public BaseHandler() {
	}

	/**
	 * Dispatches on the qualified name only; uri and the local name are not consulted. A value
	 * element only opens a fresh text buffer, and its content is used when it closes.
	 */
	public void startElement(String uri, String name, String qName, Attributes attrs) {
		// Once an error is recorded every later element is skipped, so the stack that setError
		// cleared is never refilled.
		if (this.getError() == null) {
			if (qName.equals("object")) { // NON-NLS-1
				// push new ObjectStateHolder into the stack
				this.pushObjectStateHolder(attrs);
			} else if (qName.equals("attribute")) { // NON-NLS-1
				// push new AttributeStateHolder into the stack
				this.pushAttributeStateHolder(attrs);
			} else if (qName.equals("vector")) { // NON-NLS-1
				// push new BaseVector into the stack
				this.pushBaseVector(attrs);
			} else if (qName.equals("value")) { // NON-NLS-1
				// Replaces any earlier buffer, so text gathered before this point is dropped.
				this.initTextValue();
			} else {
				// An unknown tag fails through the recorded error rather than an exception, so the
				// reader keeps sending events that are then ignored.
				this.setError("Unknown element: " + qName);
			}
		}
	}

	/**
	 * Each closing tag pops what its opening tag pushed. Exceptions from number parsing, date
	 * parsing or ID restoring in the pop helpers are caught here and become the recorded error
	 * instead of reaching the XML reader.
	 */
	public void endElement(String uri, String name, String qName) {
		if (this.getError() == null) {
			try {
				if (qName.equals("object")) { // NON-NLS-1
					// pop ObjectStateHolder from the stack
					this.popObjectStateHolder();
				} else if (qName.equals("attribute")) { // NON-NLS-1
					// pop AttributeStateHolder from the stack
					this.popAttributeStateHolder();
				} else if (qName.equals("vector")) { // NON-NLS-1
					// pop BaseVector from the stack
					this.popBaseVector();
				} else if (qName.equals("value")) { // NON-NLS-1
					// pop BaseVector value from the stack
					this.popBaseVectorValue();
				} else {
					this.setError("Unknown element: " + qName);
				}

			} catch (Exception ex) {
				this.setError(ex);
			}
		}
	}

	/**
	 * SAX may deliver one element's text in several chunks, so they are appended; text arriving
	 * while no buffer is open, such as whitespace between structural tags, is dropped.
	 */
	public void characters(char[] ch, int start, int length) {
		if (textValue != null)
			textValue.append(ch, start, length);
	}

	/**
	 * After a successful parse this is the outermost element's holder; it is null after any error.
	 */
	public Object getRootObject() {
		return currentObject;
	}

	/**
	 * Clearing currentObject is how callers detect failure, because getRootObject then returns
	 * null.
	 */
	private void setError(Exception error) {
		this.error = error;

		stack.clear();
		currentObject = null;
	}

	/**
	 * Wraps a message in DortanorIllegalParameterException so both kinds of failure are stored the
	 * same way.
	 */
	private void setError(String error) {
		this.setError(new DortanorIllegalParameterException(error));
	}

	public Exception getError() {
		return error;
	}

	/**
	 * The starting capacity of 100 chars is only a sizing hint; longer text grows the buffer.
	 */
	private void initTextValue() {
		textValue = new StringBuffer(100);
	}

	/**
	 * A null buffer tells characters to stop collecting.
	 */
	private void resetTextvalue() {
		textValue = null;
	}

	/**
	 * The class and subsystem attributes are required: a missing subsystem makes Integer.parseInt
	 * throw, and because startElement has no catch, that exception goes out to the XML reader.
	 */
	private void pushObjectStateHolder(Attributes attrs) {
		// create new ObjectStateHolder and push it into stack
		ObjectStateHolder osh = new ObjectStateHolder(attrs.getValue("class"), Integer.parseInt(attrs.getValue("subsystem")));

		// The identifier is restored only when both id and id_type are present; an id without
		// id_type is ignored.
		String attrVal = attrs.getValue("id");
		if (attrVal != null) {
			String typeVal = attrs.getValue("id_type");
			if (typeVal != null) {
				// Any id_type other than exactly CmdbObjectID is restored as a link identifier.
				if (typeVal.equals("CmdbObjectID")) {
					osh.setCmdbObjectId(CmdbObjectID.Factory.restoreObjectID(attrVal));
				} else { // we have to use link ID
					osh.setCmdbLinkId(CmdbLinkID.Factory.restoreLinkID(attrVal));
				}
			}
		}

		// set container name
		attrVal = attrs.getValue("container_name");
		if (attrVal != null) {
			osh.setContainerName(attrVal);
		}

		// Pushed before any children are read, so nested attribute elements find it on top of the
		// stack.
		stack.push(osh);
	}

	/**
	 * The holder starts with a null value, which popAttributeStateHolder later checks to decide
	 * whether collected text becomes the value.
	 */
	private void pushAttributeStateHolder(Attributes attrs) {
		try {
			// create new AttributeStateHolder and push it into stack
			AttributeStateHolder attrSH = new AttributeStateHolder(attrs.getValue("name"), (Object) null);

			// Older type names from DortanorTypes are mapped to the names that pushBaseVector and
			// popAttributeStateHolder compare against, for example a type equal to INTEGER_DEF_OLD
			// is set as Integer; unrecognised names pass through unchanged.
			String attrVal = attrs.getValue("type");
			if (attrVal != null) {
				if (attrVal.equals(DortanorTypes.INTEGER_DEF_OLD)) {
					attrVal = "Integer";
				} else if (attrVal.equals(DortanorTypes.LONG_DEF_OLD)) {
					attrVal = "Long";
				} else if (attrVal.equals(DortanorTypes.DOUBLE_DEF_OLD)) {
					attrVal = "Double";
				} else if (attrVal.equals(DortanorTypes.STRING_DEF_OLD)) {
					attrVal = "String";
				} else if (attrVal.equals(DortanorTypes.DATE_DEF_OLD)) {
					attrVal = "Date";
				} else if (attrVal.equals(DortanorTypes.BOOLEAN_DEF_OLD)) {
					attrVal = "Boolean";
				}

				attrSH.setType(attrVal);
			}

			// set operator if exists
			attrVal = attrs.getValue("operator");
			if (attrVal != null) {
				attrSH.setOperator(OperatorParser.toInt(attrVal));
			}

			// Pushed before the buffer opens, so the attribute is on top when its text, a nested
			// vector or a nested object arrives.
			stack.push(attrSH);

			// if the type of the attribute is primitive than the value of that
			// attribute should be set as a characters of that xml element
			// -- so prepare Stringbuffer and wait for characters between tagsa
			if (DortanorTypes.isPrimitive(DortanorTypes.getType(attrSH.getType())) || "CmdbObjectID".equals(attrSH.getType()) || "CmdbLinkID".equals(attrSH.getType())) {
				initTextValue();
			}
		} catch (DortanorIllegalParameterException ex) {

			// Recording the error clears the stack, including any holder just pushed.
			this.setError(ex);
		}
	}

	/**
	 * Picks the vector class from the type of the attribute on top of the stack; a vector at the
	 * top level of the document always becomes an ObjectStateHolderVector.
	 */
	private void pushBaseVector(Attributes attrs) {
		BaseVector vector = null;

		if (stack.isEmpty()) {
			vector = new ObjectStateHolderVector();
		} else {
			// The cast requires the vector to sit directly inside an attribute element that has a
			// type; anything else on top throws, and startElement does not catch it.
			AttributeStateHolder attrSH = (AttributeStateHolder) stack.peek();

			if (attrSH.getType().equals("Integer")) {
				vector = new IntegerVector();
			} else if (attrSH.getType().equals("Long")) {
				vector = new LongVector();
			} else if (attrSH.getType().equals("Double")) {
				vector = new DoubleVector();
			} else if (attrSH.getType().equals("String")) {
				vector = new StringVector();
			} else if (attrSH.getType().equals("Date")) {
				vector = new DateVector();
			} else if (attrSH.getType().equals("Boolean")) {
				vector = new BooleanVector();
			} else if (attrSH.getType().equals("ENUM")) {
				// ENUM values are held as integers, so ENUM shares IntegerVector.
				vector = new IntegerVector();
			} else if (attrSH.getType().equals("BYTES")) {
				vector = new BytesVector();
			} else if (attrSH.getType().equals("Password")) { // NON-NLS-1
				// Password values are held as bytes, like BYTES.
				vector = new BytesVector();
			} else if (attrSH.getType().equals("CmdbIDsVector")) { // NON-NLS-1
				vector = new CmdbIdsVector();
			} else {
				// Any unmatched type produces an ObjectStateHolderVector, which collects nested
				// object elements.
				vector = new ObjectStateHolderVector();
			}
		}

		if (vector != null) {
			stack.push(vector);
		} else { // if vector is null then an error occured
			this.setError("Wrong attribute type");
		}
	}

	/**
	 * The popped object stays in currentObject even when it has a parent, so after the outermost
	 * element closes it is the root.
	 */
	private void popObjectStateHolder() throws Exception {
		currentObject = stack.pop();

		// if stack is not empty - the parent should be an attribute or a
		// vector of ObjectStateHolder objects
		if (!stack.isEmpty()) {
			Object parent = stack.peek();
			// A nested object becomes the whole value of an enclosing attribute, or is appended
			// when the enclosing element is a vector.
			if (parent instanceof AttributeStateHolder) {
				((AttributeStateHolder) parent).setValue(currentObject);
			} else if (parent instanceof ObjectStateHolderVector) {
				((ObjectStateHolderVector) parent).add((ObjectStateHolder) currentObject);
			} else {
				// For example an object placed directly inside another object finds an
				// ObjectStateHolder on top and fails here.
				this.setError(new StringBuffer().append("Element <object> cannot appear as a son of ").append(parent.getClass().getName()).toString());
			}
		}
	}

	private void popAttributeStateHolder() throws Exception {
		currentObject = stack.pop();

		// An empty or absent buffer leaves the value as set by a nested object or vector, or null.
		if (textValue != null && textValue.length() > 0) {
			// is we have characters between tags (in sub-elements) of the
			// AttributeStateHolder and it doesn't have value set (stringbuffer
			// is not empty so we have value) - set characters as value

			AttributeStateHolder attrSH = (AttributeStateHolder) currentObject;
			// A value already supplied by a nested element wins over any text.
			if (attrSH.getValue() == null) {
				
				// Type names are compared without case here, unlike pushBaseVector; BLOB, BYTES
				// and Password text is turned into bytes and passed along with its type name.
				if ( attrSH.getType().equalsIgnoreCase("BLOB")) {
					attrSH.setValue(AttributeStateHolder.stringToBytes(textValue.toString()),"BLOB");
				}else if ( attrSH.getType().equalsIgnoreCase("Integer")) {
					// This text is not trimmed, so whitespace around a number makes the Integer,
					// Long or Double constructor throw NumberFormatException, which endElement
					// records as the error.
					attrSH.setValue(new Integer(textValue.toString()));
				}else if ( attrSH.getType().equalsIgnoreCase("String")) {
					attrSH.setValue(textValue.toString());
				}else if ( attrSH.getType().equalsIgnoreCase("Date")) {
					attrSH.setValue(DateParser.parse(textValue.toString()));
				}else if ( attrSH.getType().equalsIgnoreCase("Boolean")) {
					attrSH.setValue(Boolean.valueOf(textValue.toString()));
				}else if ( attrSH.getType().equalsIgnoreCase("BYTES")) {
					attrSH.setValue(AttributeStateHolder.stringToBytes(textValue.toString()),"BYTES");
				}else if ( attrSH.getType().equalsIgnoreCase("Password")) {
					attrSH.setValue(AttributeStateHolder.stringToBytes(textValue.toString()),"Password");
				}else if ( attrSH.getType().equalsIgnoreCase("Long")) {
					attrSH.setValue(new Long(textValue.toString()));
				}else if ( attrSH.getType().equalsIgnoreCase("Double")) {
					attrSH.setValue(new Double(textValue.toString()));
				}else if ( attrSH.getType().equalsIgnoreCase("ENUM")) {
					// ENUM text is parsed as an Integer, matching the IntegerVector used for ENUM
					// lists.
					attrSH.setValue(new Integer(textValue.toString()));
				}
				else if (  attrSH.getType().equalsIgnoreCase("CmdbLinkID")) {
					
					attrSH.setValue(CmdbLinkID.Factory.restoreLinkID(textValue.toString()));
				}
				else if (  attrSH.getType().equalsIgnoreCase("CmdbObjectID")) {
					attrSH.setValue(CmdbObjectID.Factory.restoreObjectID(textValue.toString()));
				}
			
			}

			// Closing the buffer stops characters from collecting text after the attribute ends.
			resetTextvalue();
		}

		// The cast requires the attribute to sit directly inside an object element; a top-level
		// attribute stays in currentObject as the root.
		if (!stack.isEmpty()) {
			((ObjectStateHolder) stack.peek()).setAttribute((AttributeStateHolder) currentObject);
		}
	}

	/**
	 * A nested vector becomes its parent attribute's value, passed with that attribute's type; a
	 * top-level vector stays in currentObject as the root.
	 */
	private void popBaseVector() throws Exception {
		currentObject = stack.pop();

		if (!stack.isEmpty()) {
			AttributeStateHolder parentAttr = (AttributeStateHolder) stack.peek();
			parentAttr.setValue(currentObject, parentAttr.getType());
		}
	}

	/**
	 * Parses one value element's text according to the class of the vector on top of the stack and
	 * appends it; an empty element such as <value/> adds nothing.
	 */
	private void popBaseVectorValue() throws Exception {
		if (textValue != null && textValue.length() > 0) {
			try {
				// The vector stays on the stack and is popped only by its own closing tag.
				Object vector = stack.peek();

				// Every type except String is trimmed before parsing, so a StringVector keeps
				// surrounding whitespace as written.
				if (vector instanceof IntegerVector) {
					((IntegerVector) vector).add(new Integer(textValue.toString().trim()));
				} else if (vector instanceof StringVector) {
					((StringVector) vector).add(textValue.toString());
				} else if (vector instanceof DateVector) {
					((DateVector) vector).add(DateParser.parse(textValue.toString().trim()));
				} else if (vector instanceof BooleanVector) {
					((BooleanVector) vector).add(Boolean.valueOf(textValue.toString().trim()));
				} else if (vector instanceof DoubleVector) {
					((DoubleVector) vector).add(new Double(textValue.toString().trim()));
				} else if (vector instanceof LongVector) {
					((LongVector) vector).add(new Long(textValue.toString().trim()));
				} else if (vector instanceof BytesVector) {
					((BytesVector) vector).add(BytesVector.stringToBytes(textValue.toString().trim()));
				} else if (vector instanceof CmdbIdsVector) {
					// Each CmdbIdsVector entry carries its ID kind and its data in one text, which
					// these helpers split apart.
					String type = CmdbIdsVector.toElementType(textValue.toString().trim());
					String cmdbId = CmdbIdsVector.toElementData(textValue.toString().trim());

					// Any kind other than CmdbLinkID is restored as an object ID.
					if (type.equals("CmdbLinkID")) {
						((CmdbIdsVector) vector).add(CmdbLinkID.Factory.restoreLinkID(cmdbId));
					} else {
						((CmdbIdsVector) vector).add(CmdbObjectID.Factory.restoreObjectID(cmdbId));
					}

				} else {
					// Reached for example when a value sits directly inside an
					// ObjectStateHolderVector, whose entries must be object elements.
					this.setError(new StringBuffer().append("Element <value> cannot appear as a son of ").append(vector.getClass().getName()).toString());
				}

				resetTextvalue();

			} catch (Exception ex) {
				// Printed and rethrown, so endElement still records it as the parse error.
				ex.printStackTrace();
				throw ex;
			}
		}
	}
}
