package dortanor.common.system.types;

import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.system.types.attributecache.AttributeSHBean;

import com.mercury.topaz.cmdb.shared.model.link.id.CmdbLinkID;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Comparator;
import java.util.Date;

import org.jdom.Element;

/**
 * An AttributeStateHolder represents an object attribute. It consists of basic
 * fields such as name, type, operator and values. Value could be either a
 * simple value or a list of values (vector type attribute).
 */
public class AttributeStateHolder implements Serializable, Cloneable, Comparable {
	/**
	 * Every operation goes through this bean. Setters replace it with whatever the attributecache
	 * factory returns, so callers must not hold on to the old bean.
	 */
	protected AttributeSHBean _bean;

	// XML constants
	public static final String XML_ROOT_ELEMENT_NAME = "attribute";
	public static final String XML_ATTR_NAME = "name";
	public static final String XML_ATTR_TYPE = "type";
	public static final String XML_ATTR_LIST = "list";
	public static final String XML_ATTR_OPER = "operator";
	public static final String XML_VALUE_OBJECT = "object";
	public static final String XML_VALUE_VECTOR = "vector";

	/**
	 * Creates a simple-valued AttributeStateHolder according to a given type
	 *
	 * @param attrName
	 *            the name of the attribute
	 * @param value
	 *            the value of the attribute.
	 * @param operator
	 *            the operator code.
	 * @param type
	 *            the type of the AttributeStateHolder.
	 * @exception DortanorIllegalParameterException
	 */
	public AttributeStateHolder(String attrName, Object value, int operator, String type) throws DortanorIllegalParameterException {
		// The bean is built by the attributecache factory of the same name, not by the factory in
		// this package.
		_bean = dortanor.common.system.types.attributecache.AttributeSHFactory.createAttributeStateHolder(attrName, value, operator, type);
	}

	/**
	 * Creates a simple-valued AttributeStateHolder according to a given type.
	 *
	 * @param attrName
	 *            the name of the attribute
	 * @param value
	 *            the value of the attribute.
	 * @param type
	 *            the type of the AttributeStateHolder.
	 * @exception DortanorIllegalParameterException
	 */

	public AttributeStateHolder(String attrName, Object value, String type) throws DortanorIllegalParameterException {
		_bean = dortanor.common.system.types.attributecache.AttributeSHFactory.createAttributeStateHolder(attrName, value, type);
	}


	/**
	 * Creates a simple-valued (non-vector) AttributeStateHolder with the given
	 * operator code.
	 *
	 * @param attrName
	 *            the name of the attribute
	 * @param value
	 *            the value of the attribute.
	 * @param operator
	 *            the operator code.
	 * @exception DortanorIllegalParameterException
	 */
	public AttributeStateHolder(String attrName, Object value, int operator) throws DortanorIllegalParameterException {
		_bean = dortanor.common.system.types.attributecache.AttributeSHFactory.createAttributeStateHolder(attrName, value, operator);
	}

	/**
	 * Constructor for AttributeStateHolder.
	 *
	 * @param name
	 *            the name of the attribute
	 * @param value
	 *            the value of the attribute.
	 * @exception DortanorIllegalParameterException
	 */

	public AttributeStateHolder(String name, Object value) throws DortanorIllegalParameterException {
		_bean = dortanor.common.system.types.attributecache.AttributeSHFactory.createAttributeStateHolder(name, value);
	}

	public AttributeStateHolder(String name, CmdbObjectID value) throws DortanorIllegalParameterException {
		// The type string marks the value as an object id when the bean is built.
		this(name, value, "CmdbObjectID");
	}

	public AttributeStateHolder(String name, CmdbLinkID value) throws DortanorIllegalParameterException {
		// The type string marks the value as a link id when the bean is built.
		this(name, value, "CmdbLinkID");
	}

	/**
	 * Constructor for AttributeStateHolder.
	 *
	 * @param copy
	 *            the AttributeStateHolder to copy
	 */

	public AttributeStateHolder(AttributeStateHolder copy) throws DortanorIllegalParameterException {
		// A fresh bean is built from the source holder's bean, so this holder never holds the same
		// bean reference as the copy.
		_bean = dortanor.common.system.types.attributecache.AttributeSHFactory.createAttributeStateHolder(copy._bean);
	}

	/**
	 * Generic Constructor for AttributeStateHolder.
	 *
	 * @param attributeSHXml
	 *            AttributeStateHolder xml object
	 */
	public AttributeStateHolder(Element attributeSHXml) throws DortanorIllegalParameterException {
		_bean = dortanor.common.system.types.attributecache.AttributeSHFactory.createAttributeStateHolder(attributeSHXml);
	}

	/**
	 * Gets a string representation of the AttributeStateHolder.
	 *
	 * @return a string representation of the AttributeStateHolder.
	 */
	public String toString() {
		return _bean.toString();
	}

	/**
	 * Produces a an xml representation of the AttributeStateHolder.
	 *
	 * @return a jdom Element
	 */
	public Element toXml() {
		return _bean.toXml();
	}

	/**
	 * Get the name of the attribute.
	 *
	 * @return the attribute name.
	 */
	public String getName() {
		return _bean.getName();
	}

	/**
	 * Sets the name of the attribute.
	 *
	 * @param attrName
	 */
	public void setName(String attrName) throws DortanorIllegalParameterException {
		// The factory may return a different bean, so the result must be stored back into the
		// field, not ignored.
		_bean = dortanor.common.system.types.attributecache.AttributeSHFactory.setName(_bean, attrName);
	}

	/**
	 * Get the type of the attribute.
	 *
	 * @return the attribute type.
	 */
	public String getType() {
		return _bean.getType();
	}

	/**
	 * Get the type of the attribute.
	 *
	 * @return the attribute type int rep.
	 */
	public int getTypeInt() {
		return _bean.getTypeInt();
	}

	/**
	 * Get the Data Type definition of the attribute.
	 *
	 * @return the definition of data type.
	 */
	public String getTypeDef() {
		return _bean.getTypeDef();
	}

	/**
	 * Sets the type of the attribute.
	 *
	 * @param attrType
	 */
	public void setType(String attrType) throws DortanorIllegalParameterException {
		// The type change is applied through the factory, and the bean it returns becomes this
		// holder's state.
		_bean = dortanor.common.system.types.attributecache.AttributeSHFactory.setType(_bean, attrType);
	}

	/**
	 * Get the attribute operator code.
	 *
	 * @return the operator code.
	 */
	public int getOperator() {
		return _bean.getOperator();
	}

	/**
	 * Sets the operator.
	 *
	 * @param oper
	 *            the operator code.
	 */

	public void setOperator(int oper) {
		// This goes through the factory too, even though it declares no checked exception.
		_bean = dortanor.common.system.types.attributecache.AttributeSHFactory.setOperator(_bean, oper);
	}

	/**
	 * Tests if this is a vector-type AttributeStateHolder.
	 *
	 * @return true if this is a vector-type AttributeStateHolder, false
	 *         otherwise.
	 */
	public boolean isList() {
		return _bean.isList();
	}

	/**
	 * Get the value of the AttributeStateHolder.
	 *
	 * @return the Object representing the value of this AttributeStateHolder.
	 */
	public Object getValue() {
		return _bean.getValue();
	}

	/**
	 * Sets the value of the attribute.
	 *
	 * @param value
	 *            the value of the attribute.
	 * @param type
	 *            the type of the attribute.
	 */
	public void setValue(Object value, String type) throws DortanorIllegalParameterException {
		// Both the value and its type are applied by the factory, and its returned bean replaces
		// the current one.
		_bean = dortanor.common.system.types.attributecache.AttributeSHFactory.setValue(_bean, value, type);
	}

	/**
	 * Sets the value of the attribute.
	 */

	public void setValue(Object value) {
		// This overload declares no exception, unlike the overload that also takes a type.
		_bean = dortanor.common.system.types.attributecache.AttributeSHFactory.setValue(_bean, value);
	}

	/**
	 * Sets the value of the attribute from its String representation.
	 *
	 * @param value
	 *            the value of the attribute.
	 * @param valueType
	 *            the type of the value.
	 * @exception DortanorIllegalParameterException
	 */
	public void setValueFromString(String value, String valueType) throws DortanorIllegalParameterException {
		// The string is parsed by the factory according to valueType, and the parsed bean replaces
		// the current one.
		_bean = dortanor.common.system.types.attributecache.AttributeSHFactory.setValueFromString(_bean, value, valueType);
	}

	public void setValueFromString(String value) throws DortanorIllegalParameterException {
		// The string is parsed using the type currently held by the bean.
		setValueFromString(value, getType());
	}

	/**
	 * Returns a shallow copy of this AttributeStateHolder.
	 *
	 * @return a clone of this object.
	 */
	public Object clone() throws CloneNotSupportedException {
		// The bean is cloned as well, so changes to the copy's bean do not reach this holder.
		AttributeStateHolder cloneObj = (AttributeStateHolder)super.clone();
		cloneObj._bean = (AttributeSHBean) _bean.clone();
		return cloneObj;
	}

	/**
	 * Returns a deep copy of this AttributeStateHolder.
	 *
	 * @return a clone of this object.
	 */
	public Object deepClone() throws CloneNotSupportedException {
		AttributeStateHolder cloneObj = (AttributeStateHolder)super.clone();
		// The only difference from clone is that the bean is copied with deepClone.
		cloneObj._bean = (AttributeSHBean) _bean.deepClone();
	    return cloneObj;
	}

	/**
	 * Compares this AttributeStateHolder to the specified object. The result is
	 * true if and only if the argument is an AttributeStateHolder object whose
	 * underlying bean equals this object's bean.
	 *
	 * @param anObject
	 *            the object to compare this object against.
	 * @return if the objects are the same, false otherwise.
	 */
	public boolean equals(Object anObject) {
		if (this == anObject) return true;

		// Equality compares whole beans, but hashCode and compareTo use only the name. Equal
		// holders therefore share a hash, while unequal ones with the same name compare as 0.
		if (anObject instanceof AttributeStateHolder)
			return _bean.equals(((AttributeStateHolder)anObject)._bean);
		else
			return false;
	}

	/**
	 * Compares two AttributeStateHolders using the name as the comparison. This
	 * method is a convenience method for defining AttributeStateHolder
	 * ordering.
	 *
	 * @param o
	 *            the Object to be compared to the AttributeStateHolder.
	 * @return -1,0,1 according to this: o ordering.
	 */

	public int compareTo(Object o) {
		// An argument that is not an AttributeStateHolder throws ClassCastException.
		return compareTo((AttributeStateHolder)o);
	}

	/**
	 * Type safe compare
	 */
	protected int compareTo(AttributeStateHolder attSH) {
		// This throws NullPointerException if this holder's name is null.
		return getName().compareTo(attSH.getName());
	}

	/**
	 * Gets the hash code of this object.
	 *
	 * @return the hash code.
	 */
	public int hashCode() {
		// This is consistent with equals only as long as equal beans report equal names.
		return getName().hashCode();
	}

	/*
	 * Type related convenience methods.
	 */

	/**
	 * Gets the attribute value as a int.
	 *
	 * @return the int value of the attribute.
	 * @exception DortanorIllegalParameterException
	 */
	public int getIntegerValue() throws DortanorIllegalParameterException {
		return _bean.getIntegerValue();
	}

	/**
	 * Gets the attribute value as a long.
	 *
	 * @return the long value of the attribute.
	 * @exception DortanorIllegalParameterException
	 */
	public long getLongValue() throws DortanorIllegalParameterException {
		return _bean.getLongValue();
	}

	/**
	 * Gets the attribute value as a double.
	 *
	 * @return the double value of the attribute.
	 * @exception DortanorIllegalParameterException
	 */
	public double getDoubleValue() throws DortanorIllegalParameterException {
		return _bean.getDoubleValue();
	}

	/**
	 * Gets the attribute value as a String.
	 *
	 * @return the String value of the attribute.
	 * @exception DortanorIllegalParameterException
	 */
	public String getStringValue() throws DortanorIllegalParameterException {
		return _bean.getStringValue();
	}

	/**
	 * Gets the attribute value as a Date.
	 *
	 * @return the Date value of the attribute.
	 * @exception DortanorIllegalParameterException
	 */
	public Date getDateValue() throws DortanorIllegalParameterException {
		return _bean.getDateValue();
	}

	/**
	 * Gets the attribute value as a boolean.
	 *
	 * @return the boolean value of the attribute.
	 * @exception DortanorIllegalParameterException
	 */
	public boolean getBooleanValue() throws DortanorIllegalParameterException {
		return _bean.getBooleanValue();
	}

	/**
	 * Gets the attribute value as an ObjectStateHolder.
	 *
	 * @return the ObjectStateHolder value of the attribute.
	 * @exception DortanorIllegalParameterException
	 */
	public ObjectStateHolder getObjectValue() throws DortanorIllegalParameterException {
		return _bean.getObjectValue();
	}

	/**
	 * Encodes a byte array to a String object.
	 *
	 * @param bytes
	 *            the source byte[].
	 * @return the String representing the source.
	 */
	public static String bytesToString(byte[] bytes) {
		return AttributeSHBean.bytesToString(bytes);
	}

	/**
	 * Decodes a String to a byte array.
	 *
	 * @param string
	 *            the source String.
	 * @return the byte[] represented by the source.
	 * @exception DortanorIllegalParameterException
	 */
	public static byte[] stringToBytes(String string) throws DortanorIllegalParameterException {
		return AttributeSHBean.stringToBytes(string);
	}

	/**
	 * Get an xml representation of the Attribute.
	 *
	 * @return xml representation
	 */
	public String toXmlString() {
		return _bean.toXmlString();
	}

	/**
	 * Get an xml representation of the Attribute and append it to the xml
	 * argument.
	 *
	 * @param xml
	 * @return xml representation
	 */
	public StringBuffer toXmlString(StringBuffer xml, Comparator comparator) {
		// A null comparator is passed through unchanged, and the bean decides what it means.
		return _bean.toXmlString(xml, comparator);
	}

	public StringBuffer toXmlString(StringBuffer xml) {
		return toXmlString(xml, null);
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		try {
			// After default deserialization, the bean is passed back through the factory so the
			// live instance comes from there. If the factory fails, the error is only printed and
			// the deserialized bean is kept.
			_bean = dortanor.common.system.types.attributecache.AttributeSHFactory.createAttributeStateHolder(_bean);
		}
		catch (DortanorIllegalParameterException e) {
			e.printStackTrace();
		}
	}

	public String getAlias() {
		return _bean.getAlias();
	}

	public void setAlias(String alias) {
		// This is the only setter that changes the bean in place instead of replacing it, so
		// clones that share the bean also see the new alias.
		_bean.setAlias(alias);
	}
}
