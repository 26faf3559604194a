/*
 * Holds one named job input parameter whose value comes either from a source string or from an XML
 * data element, and converts it between three forms: a jdom param element, an ObjectStateHolder of
 * class input, and back. The constructors fill the fields through the setters, so the non-null
 * name rule in setName holds on every path except an ObjectStateHolder that lacks input_name. The
 * static layout lists the attribute names toOSH writes, and Instruction and Job prefix it into
 * their own layouts.
 */
package dortanor.common.system.types.job;

import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.system.types.AttributeSHFactory;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectLayout;
import dortanor.common.system.types.ObjectStateHolder;

import java.util.List;

import org.apache.log4j.Category;
import org.jdom.Attribute;
import org.jdom.Element;

public final class Input implements Cloneable {
	private static final Category cat = Category.getInstance(Input.class);

	private String name = null;

	private String source = null;

	private Element data = null;

	private final static String XML_ROOT_ELEMENT_NAME = "param";

	private final static String XML_NAME = "name";

	private final static String XML_SOURCE = "source";

	private final static String XML_DATA = "data";

	/**
	 * Filled once by the static block below; its two entries match the attribute names read in
	 * init and written in toOSH.
	 */
	private static final ObjectLayout objectLayout = new ObjectLayout();
	static {
		prepareLayouts();
	}

	private static void prepareLayouts() {
		objectLayout.add("input_name");
		objectLayout.add("input_source");
	}

	public static ObjectLayout getLayout() {
		return objectLayout;
	}

	public Input(Element inputElement) throws DortanorException {
		if (inputElement == null) {
			throw new DortanorIllegalParameterException("Element is null");
		}
		if (!inputElement.getName().equals(XML_ROOT_ELEMENT_NAME)) {
			throw new DortanorIllegalParameterException(
					"Wrong root element name: " + inputElement.getName());
		}
		Attribute attribute = inputElement.getAttribute(XML_NAME);
		if (attribute == null) {
			throw new DortanorIllegalParameterException(
					"Missing must attribute: " + XML_NAME);
		}
		setName(attribute.getValue());
		// A source attribute takes precedence: when it is present any data children are ignored,
		// and only without it is the first data child kept as the value.
		attribute = inputElement.getAttribute(XML_SOURCE);
		if (attribute != null) {
			setSource(attribute.getValue());
		} else {
			List dataList = inputElement.getChildren(XML_DATA);
			setData((Element) dataList.get(0));
		}
	}

	public Input(String name) throws DortanorException {
		setName(name);
	}

	public Input(String name, String source) throws DortanorException {
		setName(name);
		setSource(source);
	}

	public Input(ObjectStateHolder inputSH) throws DortanorException {
		init(inputSH);
	}

	private void init(ObjectStateHolder inputSH) throws DortanorException {
		checkValidity(inputSH);
		AttributeStateHolder attrSH = inputSH.getAttribute("input_name");
		// Absent attributes are skipped, so a holder without input_name leaves name null because
		// setName is never reached.
		if (attrSH != null)
			setName((String) attrSH.getValue());
		attrSH = inputSH.getAttribute("input_source");
		if (attrSH != null)
			setSource((String) attrSH.getValue());
	}

	private static void checkValidity(ObjectStateHolder inputSH)
			throws DortanorException {
		if (!inputSH.getObjectClass().equals("input")) {
			throw new DortanorException("Wrong className: "
					+ inputSH.getObjectClass());
		}
	}

	public final void setName(String name) throws DortanorException {
		if (name == null) {
			throw new DortanorException("Missing must attribute: action_name");
		}
		this.name = name;
	}

	public final String getName() {
		return name;
	}

	public final void setData(Element data) {
		this.data = data;
	}

	public final Element getData() {
		return data;
	}

	public final void setSource(String source) {
		this.source = source;
	}

	public final String getSource() {
		return source;
	}

	/**
	 * Writes only name and source, not data; String.valueOf turns a null source into the text
	 * null.
	 */
	public Element toXml() {
		Element root = new Element(XML_ROOT_ELEMENT_NAME);
		root.setAttribute(XML_NAME, String.valueOf(getName()));
		root.setAttribute(XML_SOURCE, String.valueOf(getSource()));
		return root;
	}

	/**
	 * Serialises the ObjectStateHolder form from toOSH, not the param element from toXml, so the
	 * two XML shapes differ.
	 */
	public String toXmlString() {
		return toOSH().toXmlString();
	}

	public ObjectStateHolder toOSH() {
		ObjectStateHolder outputSH = new ObjectStateHolder("input", 4);
		try {
			outputSH.setAttribute(AttributeSHFactory
					.createAttributeStateHolder("input_name", getName(), 0));
			outputSH.setAttribute(AttributeSHFactory
					.createAttributeStateHolder("input_source", getSource(), 0));
		} catch (DortanorException ex) {
			// A failure is logged and the holder is returned with whatever attributes were set
			// before it.
			cat.error("Input toOSH() failed", ex);
		}

		return outputSH;
	}

	public final String toString() {
		String input = "Input=name: " + getName() + ", source: " + getSource();
		return input;
	}

	/**
	 * Shallow copy: the clone shares the data Element with this input.
	 */
	public final Object clone() {
		Input cloneClass = null;
		try {
			cloneClass = (Input) super.clone();
		} catch (Exception ex) {
		}
		return cloneClass;
	}
}
