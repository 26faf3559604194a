package dortanor.common.system.types.action;

import dortanor.common.system.exceptions.DortanorException;

import org.apache.log4j.Category;

/**
 * Pairs a class name with an attribute name. The attribute name is required; the class name may be
 * null.
 */
public class ClassAttr implements java.io.Serializable {
	private static final Category cat = Category.getInstance(ClassAttr.class.getName());
	private String className;
	private String attrName;

	/**
	 * Leaves both names null. Only the public constructor and setAttrName reject a null attribute
	 * name.
	 */
	protected ClassAttr() {}


	/**
	 * Creates a new ClassAttr object.
	 *
	 * @param aClassName		The class name
	 * @param anAttrName		The attribute name, must not be null
	 * @exception DortanorException	If the attribute name is null
	 */
	public ClassAttr(String aClassName, String anAttrName) throws DortanorException {
		// The class name is taken unchecked, so null is kept as is.
		setClassName(aClassName);
		setAttrName(anAttrName);
	}

	/**
	 * Sets the className attribute of the ClassAttr object
	 *
	 * @param aClassName		The new className value
	 */
	final public void setClassName(String aClassName) {
		className = aClassName;
	}

	/**
	 * Gets the className attribute of the ClassAttr object
	 *
	 * @return			The className value
	 */
	final public String getClassName() {
		return className;
	}

	/**
	 * Sets the attrName attribute of the ClassAttr object
	 *
	 * @param anAttrName		The new attrName value
	 * @exception DortanorException	If the attrName value is null
	 */
	final public void setAttrName(String anAttrName) throws DortanorException {
		if (anAttrName == null) {
			throw new DortanorException("Missing must attribute: attrName");
		}
		attrName = anAttrName;
	}

	/**
	 * Gets the attrName attribute of the ClassAttr object
	 *
	 * @return			The attrName value
	 */
	final public String getAttrName() {
		return attrName;
	}

	public String toString() {
		String s = new StringBuffer().append("ClassAttr=").append("className: ").append(getClassName()).append(", attrName: ").append(getAttrName()).toString();
		return s;
	}
}
