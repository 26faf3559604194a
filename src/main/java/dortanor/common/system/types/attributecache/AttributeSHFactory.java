/*
 * Creates and updates attribute holders, and the value each one carries decides which kind of
 * holder it is. Values that are not ObjectStateHolder, BaseVector or byte[] go into a new
 * ImmutableAttributeSH. That holder is passed to obtainObject on the one static factory instance,
 * and the object that call returns is handed out. Other values get a fresh MutableAttributeSH. The
 * set methods never call a setter on an immutable holder; they build a replacement with one field
 * changed, while mutable holders are changed in place, so callers must keep the returned object.
 */
package dortanor.common.system.types.attributecache;

import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.vectors.BaseVector;
import dortanor.common.utils.cache.immutablecache.ImmutableBeanFactory;

import org.jdom.Element;

public class AttributeSHFactory extends ImmutableBeanFactory {

	/**
	 * The single factory whose obtainObject receives every immutable candidate built here; print
	 * shows its _objectCache.
	 */
	private static final AttributeSHFactory _theInstance = new AttributeSHFactory();

	//-------------------------------------------------------------
	// Public interface
	//-------------------------------------------------------------
	public static AttributeSHBean createAttributeStateHolder(String attrName, Object value,
														 	 int operator, String type)
	   throws DortanorIllegalParameterException
	{
		AttributeSHBean result;

		// The value picks the kind. A String, an Integer or null gives an ImmutableAttributeSH
		// passed through obtainObject. An ObjectStateHolder, a vector or a byte array gives a new
		// MutableAttributeSH.
		if (isCacheableValue(value))
			result = (AttributeSHBean) _theInstance.obtainObject(new ImmutableAttributeSH(attrName, value, operator, type));
		else
			result = new MutableAttributeSH(attrName, value, operator, type);

		return result;
	}

	public static AttributeSHBean createAttributeStateHolder(String attrName, Object value,
														 	 String type)
	   throws DortanorIllegalParameterException
	{
		AttributeSHBean result;

		// Same choice as above; with the operator omitted, both constructors fill in operator 1.
		if (isCacheableValue(value))
			result = (AttributeSHBean) _theInstance.obtainObject(new ImmutableAttributeSH(attrName, value, type));
		else
			result = new MutableAttributeSH(attrName, value, type);

		return result;
	}

	public static AttributeSHBean createAttributeStateHolder(String attrName,
															 Object value, int operator)
	   throws DortanorIllegalParameterException
	{
		AttributeSHBean result;

		// The type is passed as null here; for the mutable kind, setType(null) then infers it from
		// the value's class.
		if (isCacheableValue(value))
			result = (AttributeSHBean) _theInstance.obtainObject(new ImmutableAttributeSH(attrName, value, operator));
		else
			result = new MutableAttributeSH(attrName, value, operator);

		return result;
	}

	public static AttributeSHBean createAttributeStateHolder(AttributeSHBean source)
		throws DortanorIllegalParameterException
	{
		AttributeSHBean result;

		// An immutable source is returned itself, not copied. Any other source is copied field by
		// field into a new MutableAttributeSH, whose value is the same object reference as the
		// source's.
		if (source instanceof ImmutableAttributeSH) {
			result = source;
		} else {
			result = new MutableAttributeSH(source);
		}

		return result;
	}

	public static AttributeSHBean createAttributeStateHolder(String attrName, Object value)
	  throws DortanorIllegalParameterException
	{
		AttributeSHBean result;

		if (isCacheableValue(value))
			result = (AttributeSHBean) _theInstance.obtainObject(new ImmutableAttributeSH(attrName, value));
		else
			result = new MutableAttributeSH(attrName, value);

		return result;
	}

	public static AttributeSHBean createAttributeStateHolder(Element object)
	  throws DortanorIllegalParameterException
	{
		// The element is always parsed into a MutableAttributeSH first, so both kinds share one
		// parse and one set of checks. Only a cacheable parsed value is copied into an
		// ImmutableAttributeSH and run through obtainObject, and the mutable one is then dropped.
		AttributeSHBean result = new MutableAttributeSH(object);

		if (isCacheableValue(result.getValue()))
			result = (AttributeSHBean) _theInstance.obtainObject(new ImmutableAttributeSH(result));

		return result;
	}

	protected static boolean isCacheableValue(Object value)
	{
		// Null matches no instanceof test and so counts as cacheable; for example,
		// createAttributeStateHolder("x", null) builds an immutable holder.
		if (value instanceof ObjectStateHolder)
			return false;

		if (value instanceof BaseVector)
			return false;

		if (value instanceof byte[])
			return false;

		return true;
	}

	public static AttributeSHBean setName(AttributeSHBean object, String attrName)
	  throws DortanorIllegalParameterException
	{
		// An immutable holder is replaced by a new candidate with the new name and its old value,
		// operator and type. A mutable one is renamed in place and returned itself.
		if (object instanceof ImmutableAttributeSH) {
			object = (AttributeSHBean) _theInstance.obtainObject(
											new ImmutableAttributeSH(attrName, object.getValue(), object.getOperator(), object.getType()));
		} else {
			object.setName(attrName);
		}

		return object;
	}

	public static AttributeSHBean setType(AttributeSHBean object, String attrType)
	{
		if (object instanceof ImmutableAttributeSH) {
			// If building the replacement throws, the exception is dropped and the original holder
			// is returned unchanged.
			try {
				object = (AttributeSHBean) _theInstance.obtainObject(new ImmutableAttributeSH(object.getName(), object.getValue(), object.getOperator(), attrType));
			} catch (DortanorIllegalParameterException appEx) {
			}
		} else {
			object.setType(attrType);
		}

		return object;
	}

	public static AttributeSHBean setOperator(AttributeSHBean object, int operator)
	{
		if (object instanceof ImmutableAttributeSH) {
			// As in setType, a failed construction leaves the original holder as the result.
			try {
				object = (AttributeSHBean) _theInstance.obtainObject(new ImmutableAttributeSH(object.getName(), object.getValue(), operator, object.getType()));
			} catch (DortanorIllegalParameterException appEx) {
			}
		} else {
			object.setOperator(operator);
		}

		return object;
	}

	public static AttributeSHBean setValue(AttributeSHBean object, Object value, String type)
	  throws DortanorIllegalParameterException
	{
		// The new value, not the holder's kind, picks the branch. A cacheable value always yields
		// a holder from obtainObject, which turns a mutable holder into an immutable one and
		// leaves the old mutable object untouched. A non-cacheable value on an immutable holder
		// yields a new MutableAttributeSH. Only a mutable holder with a non-cacheable value is
		// changed in place.
		if (isCacheableValue(value)) {
			try {
				object = (AttributeSHBean) _theInstance.obtainObject(
												new ImmutableAttributeSH(object.getName(), value, object.getOperator(), type));
			} catch (DortanorIllegalParameterException appEx) {
				throw appEx;
			}
		} else if (object instanceof ImmutableAttributeSH) {
			try {
				// A failure here is dropped, and the immutable holder is returned as it was.
				object = new MutableAttributeSH(object.getName(), value, object.getOperator(), type);
			} catch (DortanorIllegalParameterException appEx) {
			}
		} else {
			object.setValue(value, type);
		}

		return object;
	}

	public static AttributeSHBean setValue(AttributeSHBean object, Object value)
	{
		// Branches the same way as the typed variant, but without a type. Any construction failure
		// is dropped, and the holder passed in is returned unchanged.
		if (isCacheableValue(value)) {
			try {
				object = (AttributeSHBean) _theInstance.obtainObject(
												new ImmutableAttributeSH(object.getName(), value, object.getOperator()));
			} catch (DortanorIllegalParameterException appEx) {
			}
		} else if (object instanceof ImmutableAttributeSH) {
			try {
				object = new MutableAttributeSH(object.getName(), value, object.getOperator());
			} catch (DortanorIllegalParameterException appEx) {
			}
		} else {
			object.setValue(value);
		}

		return object;
	}

	public static AttributeSHBean setValueFromString(AttributeSHBean object, String value, String type)
		throws DortanorIllegalParameterException
	{
		// A String always passes isCacheableValue, so this call returns a holder from obtainObject
		// even when object was mutable.
		if (isCacheableValue(value)) {
			try {
				object = (AttributeSHBean) _theInstance.obtainObject(
												new ImmutableAttributeSH(object.getName(), value, object.getOperator(), type));
			} catch (DortanorIllegalParameterException appEx) {
				throw appEx;
			}
		} else if (object instanceof ImmutableAttributeSH) {
			try {
				object = new MutableAttributeSH(object.getName(), value, object.getOperator(), type);
			} catch (DortanorIllegalParameterException appEx) {
			}
		} else {
			object.setValueFromString(value, type);
		}

		return object;
	}

	public static void print()
	{
		// Writes the factory's cache, through its toString, to standard output.
		System.out.println(_theInstance._objectCache.toString());
	}

}
