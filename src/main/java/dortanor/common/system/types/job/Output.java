/*
 * Holds the name of one job output and converts it between a jdom param element, an
 * ObjectStateHolder of class output, and back. The name is required when read from an element but
 * may stay null through the no-argument constructor, setName or a holder without output_name. The
 * static layout lists the single attribute toOSH writes.
 */
package dortanor.common.system.types.job;

import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.system.types.AttributeSHFactory;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectLayout;
import dortanor.common.system.types.ObjectStateHolder;

import org.apache.log4j.Category;
import org.jdom.Attribute;
import org.jdom.Element;

public final class Output implements Cloneable {
	private static final Category cat = Category.getInstance(Output.class);

	protected String name = null;

	private final static String XML_ROOT_ELEMENT_NAME = "param";

	private final static String XML_NAME = "name";

	private static final ObjectLayout objectLayout = new ObjectLayout();
	static {
		prepareLayouts();
	}

	private static void prepareLayouts() {
		objectLayout.add("output_name");
	}

	public static ObjectLayout getLayout() {
		return objectLayout;
	}

	public Output() {
	}

	/**
	 * Accepts only a param element carrying a name attribute; other attributes and children are
	 * ignored.
	 */
	public Output(Element outputElement) throws DortanorException {
		if (outputElement == null) {
			throw new DortanorIllegalParameterException("Element is null");
		}
		if (!outputElement.getName().equals(XML_ROOT_ELEMENT_NAME)) {
			throw new DortanorIllegalParameterException(
					"Wrong root element name: " + outputElement.getName());
		}
		Attribute attribute = outputElement.getAttribute(XML_NAME);
		if (attribute == null) {
			throw new DortanorIllegalParameterException(
					"Missing must attribute: " + XML_NAME);
		}
		setName(attribute.getValue());
	}

	public Output(ObjectStateHolder outputSH) throws DortanorException {
		init(outputSH);
	}

	/**
	 * Reads output_name only after checkValidity confirms the holder's class is output.
	 */
	private void init(ObjectStateHolder outputSH) throws DortanorException {
		checkValidity(outputSH);
		AttributeStateHolder attrSH = outputSH.getAttribute("output_name");
		if (attrSH != null)
			setName((String) attrSH.getValue());
	}

	private static void checkValidity(ObjectStateHolder outputSH)
			throws DortanorException {
		if (!outputSH.getObjectClass().equals("output")) {
			throw new DortanorException("Wrong className: "
					+ outputSH.getObjectClass());
		}
	}

	public String getName() {
		return name;
	}

	/**
	 * Unlike Input.setName, accepts null.
	 */
	public void setName(String name) {
		this.name = name;
	}

	public final String toString() {
		String output = "Output=name: " + getName();
		return output;
	}

	/**
	 * A null name is written as the text null because of String.valueOf.
	 */
	public Element toXml() {
		Element root = new Element(XML_ROOT_ELEMENT_NAME);
		root.setAttribute(XML_NAME, String.valueOf(getName()));
		return root;
	}

	/**
	 * Uses the ObjectStateHolder form, so the result differs from toXml.
	 */
	public String toXmlString() {
		return toOSH().toXmlString();
	}

	public ObjectStateHolder toOSH() {
		ObjectStateHolder outputSH = new ObjectStateHolder("output", 4);
		try {
			outputSH.setAttribute(AttributeSHFactory
					.createAttributeStateHolder("output_name", getName(), 0));
		} catch (DortanorException ex) {
			// Logged, not thrown; the caller still gets the holder.
			cat.error("Output toOSH() failed", ex);
		}

		return outputSH;
	}

	/**
	 * A shallow copy suffices because the only instance field is an immutable String.
	 */
	public final Object clone() {
		Output cloneClass = null;
		try {
			cloneClass = (Output) super.clone();
		} catch (Exception ex) {
		}
		return cloneClass;
	}
}
