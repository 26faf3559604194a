package dortanor.common.system.types;

import dortanor.common.system.exceptions.DortanorIllegalParameterException;

/**
 * Factory for AttributeStateHolder class
 */
public class AttributeSHFactory {

	/**
	 * Each overload passes its arguments straight to the matching AttributeStateHolder
	 * constructor. Any validation happens there and surfaces as DortanorIllegalParameterException.
	 */
	public static AttributeStateHolder createAttributeStateHolder(String attrName, Object value, int operator, String type) throws
		DortanorIllegalParameterException
	{
		return new AttributeStateHolder(attrName, value, operator, type);
	}

	public static AttributeStateHolder createAttributeStateHolder(String attrName, Object value, String type) throws
		DortanorIllegalParameterException
	{
		return new AttributeStateHolder(attrName, value, type);
	}



	public static AttributeStateHolder createAttributeStateHolder(String attrName, Object value, int operator) throws
		DortanorIllegalParameterException
	{
		return new AttributeStateHolder(attrName, value, operator);
	}

	public static AttributeStateHolder createAttributeStateHolder(String attrName, Object value) throws
		DortanorIllegalParameterException
	{
		return new AttributeStateHolder(attrName, value);
	}



}
