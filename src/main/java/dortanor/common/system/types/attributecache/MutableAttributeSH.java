/*
 * Holds one attribute's name, value, operator and type, and its fields can change after creation.
 * The factory hands it out for ObjectStateHolder, vector and byte array values, and uses it to
 * parse every XML element. setValue and setType work as a pair: setValue checks or converts the
 * value against a type name, stores it, and then calls setType. setType resolves that name to a
 * type number or, when no name is given, derives one from the stored value's class. clone and
 * deepClone replace the value with a copy for vectors, object state holders and dates.
 */
package dortanor.common.system.types.attributecache;

import dortanor.common.system.defines.DortanorTypes;
import dortanor.common.system.exceptions.DortanorIllegalParameterException;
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
import dortanor.common.utils.parser.XmlHelper;

import java.util.Date;

import org.jdom.Attribute;
import org.jdom.DataConversionException;
import org.jdom.Element;

//////////////////////////////////////////////////////////////////////////
//                                                                      //
//	Implementation of AttributeStateHolder                              //
//                                                                      //
//////////////////////////////////////////////////////////////////////////
public class MutableAttributeSH extends AttributeSHBean {

	public MutableAttributeSH(String attrName, Object value, int operator, String type)
	  throws DortanorIllegalParameterException
	{
		super(attrName, value, operator, type);
	}

	public MutableAttributeSH(String attrName, Object value, String type)
	  throws DortanorIllegalParameterException
	{
		// The shorter constructors default the operator to 1 and the type to null.
		this(attrName, value, 1, type);
	}

	public MutableAttributeSH(String attrName, Object value, int operator)
	  throws DortanorIllegalParameterException
	{
		this(attrName, value, operator, null);
	}

	public MutableAttributeSH(String attrName, Object value)
	  throws DortanorIllegalParameterException
	{
		this(attrName, value, 1);
	}

	public MutableAttributeSH(AttributeSHBean source)
		throws DortanorIllegalParameterException
	{
		if (source == null)
			throw new DortanorIllegalParameterException("Parameter is null");

		// The value is copied before the type, so that a null source type can be derived from the
		// value just stored. The value stored is the source's own reference, not a copy.
		setName(source.getName());
		setValue(source.getValue());
		setType(source.getType());
		setOperator(source.getOperator());
	}

    public MutableAttributeSH(Element object)
		throws DortanorIllegalParameterException
	{
        if (object == null) {
            throw new DortanorIllegalParameterException("Element is null");
        }

        // Parsing follows the same steps as the Element constructor of ImmutableAttributeSH.
        if (!object.getName().equals("attribute"))
            throw new DortanorIllegalParameterException("Wrong root element name: " + object.getName());

		Attribute attr = null;

        // Parse attribute name
		attr = object.getAttribute("name");
        if (attr == null)
            throw new DortanorIllegalParameterException("Attribute <name> expected: " + XmlHelper.toXmlString(object));
		setName(attr.getValue().trim());

        // Parse attribute type
		attr = object.getAttribute("type");
        if (attr == null)
            throw new DortanorIllegalParameterException("Attribute <type> expected: " + XmlHelper.toXmlString(object));
        String attrType = attr.getValue().trim();

		if (attrType.equals(DortanorTypes.INTEGER_DEF_OLD))
			attrType = "Integer";
		else if (attrType.equals(DortanorTypes.LONG_DEF_OLD))
			attrType = "Long";
		else if (attrType.equals(DortanorTypes.DOUBLE_DEF_OLD))
			attrType = "Double";
		else if (attrType.equals(DortanorTypes.STRING_DEF_OLD))
			attrType = "String";
		else if (attrType.equals(DortanorTypes.DATE_DEF_OLD))
			attrType = "Date";
		else if (attrType.equals(DortanorTypes.BOOLEAN_DEF_OLD))
			attrType = "Boolean";

		// setType runs here while the value is still null. So a name for which
		// DortanorTypes.getType returns 0 gets type number 99, not 7.
		setType(attrType);

        // Parse attribute operator
		attr = object.getAttribute("operator");
		int operator = (attr == null ? 1 : OperatorParser.toInt(attr.getValue()));
		setOperator(operator);

        // Parse list attribute
		boolean isList = false;
		attr = object.getAttribute("list");
        try {
            isList = (attr == null ? false : attr.getBooleanValue());
        }  catch (DataConversionException ex) {
            throw new DortanorIllegalParameterException("Illegal attribute <list>: " + XmlHelper.toXmlString(object));
        }

        // Parse value
        if (!isList) {
            String value = object.getTextTrim();

			if (DortanorTypes.isPrimitive(getTypeInt())) {
                // converValueFromString, then setValue with the same type; e.g. type Integer with
                // text 42 stores Integer 42. setValue's closing setType call stores the type
                // again.
                setValue(converValueFromString(value, getType()), getType());
			} else {
				Element childElement = object.getChild("object");
                if (childElement == null) {
                    setValue(null, getType());
                } else {
                    setValue(new ObjectStateHolder(childElement));
                }
			}
		} else {
			Element childElement = object.getChild("vector");
            if (childElement == null) {
                throw new DortanorIllegalParameterException("Element vector" +
														   "expected: " + XmlHelper.toXmlString(object));
            }

			if (DortanorTypes.isPrimitive(getTypeInt())) {
				// Cases 2 to 6 call the one-argument setValue, so setType(null) derives the type
				// again from the vector's class, e.g. a LongVector sets type Long. Cases 1 and 7
				// pass the parsed type name through unchanged.
				switch (getTypeInt()) {
					case 1 : 
                    case 7 : setValue(new IntegerVector(childElement), getType()); break;
                    case 2 : setValue(new LongVector(childElement)); break;
					case 3 : setValue(new DoubleVector(childElement)); break;
					case 4 : setValue(new StringVector(childElement)); break;
					case 5 : setValue(new DateVector(childElement)); break;
					case 6 : setValue(new BooleanVector(childElement)); break;
				}
			} else {
				setValue(new ObjectStateHolderVector(childElement), getType());
			}
        }
	}

	public void setName(String attrName) throws DortanorIllegalParameterException
	{
		// A name must be non-empty. The stored name is the interned String, so equal names share
		// one instance.
		if ((attrName == null) || (attrName.equals(""))) {
			throw new DortanorIllegalParameterException("Illegal attribute name: " + attrName);
		}

		_attrName = attrName.intern();
	}

	public void setType(String attrType)
	{
		if (attrType != null) {
			// _typeDef keeps the name exactly as given, while _attrType may be replaced by ENUM
			// below.
			_attrType = attrType;
			_typeDef  = attrType;
			_typeInt  = DortanorTypes.getType(attrType);

            // Unknown type: enumeration for integer values, otherwise object state holder
			if (_typeInt == 0) {
                // The choice depends on the value stored at this moment. For example, a name
                // unknown to getType with an Integer value gets 7 and _attrType ENUM, and with no
                // value it gets 99.
                if ((getValue() instanceof Integer) || (getValue() instanceof IntegerVector)) {
					_typeInt = 7;
					_attrType = "ENUM";
				} else {
					_typeInt  = 99;
				}

                if (attrType.equals("Boolean") && (_typeInt == 7)) {
                    System.out.println("ERRRROOORRRR!!!!");
                    (new Exception()).printStackTrace();
                }
			}

			return;
		}

		// With no type name and no value there is nothing to infer from, so the current type is
		// kept.
		if (getValue() == null) {
			return;
		}

		// Without a name, the type is inferred from the value's class and applied by calling
		// setType again with that name. For example, a Long value leads to setType("Long"), and an
		// ObjectStateHolder to its object class name.
		if (!isList()) {
			if (getValue() instanceof ObjectStateHolder) {
				setType(((ObjectStateHolder)getValue()).getObjectClass());
			} else if (getValue() instanceof Integer) {
				setType("Integer");
            } else if (getValue() instanceof Long) {
				setType("Long");
            } else if (getValue() instanceof Double) {
				setType("Double");
			} else if (getValue() instanceof String) {
				setType("String");
			} else if (getValue() instanceof Date) {
				setType("Date");
			} else if (getValue() instanceof Boolean) {
				setType("Boolean");
			} else if (getValue() instanceof byte[]) {
				setType("BYTES");
			} else {
				setType("Unknown");
			}
		} else {
			// For a list, the vector class picks the name. An empty ObjectStateHolderVector gives
			// Unknown, and a non-empty one gives the class of its first element. A vector of none
			// of these kinds leaves the type as it was.
			if (getValue() instanceof IntegerVector) {
				setType("Integer");
			} else if (getValue() instanceof LongVector) {
                setType("Long");
			} else if (getValue() instanceof DoubleVector) {
				setType("Double");
			} else if (getValue() instanceof StringVector) {
				setType("String");
			} else if (getValue() instanceof DateVector) {
				setType("Date");
			} else if (getValue() instanceof BooleanVector) {
				setType("Boolean");
			} else if (getValue() instanceof BytesVector) {
				setType("BYTES");
			} else if (getValue() instanceof CmdbIdsVector) {
				setType("CmdbIDsVector");
			} else if (getValue() instanceof dortanor.common.system.types.vectors.ObjectStateHolderVector) {
				if (((dortanor.common.system.types.vectors.ObjectStateHolderVector)getValue()).size() == 0) {
					setType("Unknown");
				} else {
					setType(((ObjectStateHolderVector)getValue()).get(0).getObjectClass());
				}
			}
		}
	}

	public void setOperator(int operator)
	{
		_operator = operator;
	}

	/**
	 * Checks or converts the value to match type before storing it, e.g. type "Integer" with "42"
	 * stores Integer 42; a non-String value of the wrong class, or a String that fails to parse,
	 * raises DortanorIllegalParameterException. Unlisted types and a null type or value skip the
	 * check.
	 */
	public void setValue(Object value, String type) throws DortanorIllegalParameterException
	{
		try {
			if ((type != null) && (value != null)) {
				if (type.equals("Integer")) {
					// A vector of the matching kind, e.g. an IntegerVector for type Integer,
					// passes as it is. Only a String is converted, and any other class throws.
					boolean condition = (value instanceof Integer) || (value instanceof dortanor.common.system.types.vectors.IntegerVector);
                    if (!condition) {
						if (!(value instanceof String)) { throw new Exception(); }
						value = new Integer((String)value);
					}
                } else if (type.equals("Long")) {
                    boolean condition = (value instanceof Long) || (value instanceof dortanor.common.system.types.vectors.LongVector);
                    if (!condition) {
                        if (!(value instanceof String)) { throw new Exception(); }
                        value = new Long((String)value);
                    }
				} else if (type.equals("Double")) {
					boolean condition = (value instanceof Double) || (value instanceof dortanor.common.system.types.vectors.DoubleVector);
					if (!condition) {
						if (!(value instanceof String)) { throw new Exception(); }
						value = new Double((String)value);
					}
				} else if (type.equals("String")) {
					// Type String never fails: any other object is stored as its toString text,
					// e.g. Integer 7 becomes "7".
					boolean condition = (value instanceof String) || (value instanceof dortanor.common.system.types.vectors.StringVector);
					if (!condition) {
						value = value.toString();
					}
				} else if (type.equals("Date")) {
					boolean condition = (value instanceof Date) || (value instanceof dortanor.common.system.types.vectors.DateVector);
					if (!condition) {
						if (!(value instanceof String)) { throw new Exception(); }
						value = DateParser.parse((String)value);
					}
				} else if (type.equals("Boolean")) {
					boolean condition = (value instanceof Boolean) || (value instanceof dortanor.common.system.types.vectors.BooleanVector);
					if (!condition) {
						if (!(value instanceof String)) { throw new Exception(); }
						value = Boolean.valueOf((String)value);
					}
				} else if (type.equals("BYTES")) {
					boolean condition = (value instanceof byte[]) || (value instanceof dortanor.common.system.types.vectors.BytesVector);
					if (!condition) {
						if (!(value instanceof String)) { throw new Exception(); }
						value = stringToBytes((String)value);
					}
				} else if (type.equals("ENUM")) {
					boolean condition = (value instanceof Integer) || (value instanceof dortanor.common.system.types.vectors.IntegerVector);
					if (!condition) {
						if (!(value instanceof String)) { throw new Exception(); }
						value = new Integer((String)value);
					}
				}
			}
		} catch (Exception ex) {
			// Parse failures, such as the NumberFormatException from new Integer("abc"), also end
			// up here. The value and type stay as they were, because the assignment below is
			// skipped.
			throw new DortanorIllegalParameterException("Incompatible attribute type: " +
													   "<" + value.getClass().getName() + "> " +
													   "VS <" + type + ">" +
													   ": " + ex.getMessage());
		}

		// The value is stored before setType, so a null or unknown type name is resolved against
		// the new value, not the old one.
		_attrValue = value;
		setType(type);
	}

	public void setValue(Object value)
	{
		try {
			// With a null type no check runs, so the value is stored as given and its type is
			// derived from its class.
			setValue(value, null);
		} catch (DortanorIllegalParameterException ex) { }
	}

	public void setValueFromString(String value, String type)
		throws DortanorIllegalParameterException
	{
        // The text is first turned into a value by converValueFromString, then setValue checks it
        // against the same type.
        setValue(converValueFromString(value, type), type);
	}

	public void setValueFromString(String value) throws DortanorIllegalParameterException
	{
		// Parses the text as the holder's current type, which must already be set.
		setValueFromString(value, getType());
	}

	//------------------------------------------------
	// Cloning support
	//------------------------------------------------
	public Object clone() throws CloneNotSupportedException
	{
		// super.clone copies the fields; then the value is replaced by its own copy when it is a
		// vector, an ObjectStateHolder or a Date. Other values, such as Integer or String, are
		// shared with the clone.
		AttributeSHBean cloneObj = (AttributeSHBean) super.clone();

		if (getValue() != null) {
			if (isList()) {
				cloneObj._attrValue = ((BaseVector)_attrValue).clone();
			} else if (_attrValue instanceof ObjectStateHolder) {
				cloneObj._attrValue = ((ObjectStateHolder)_attrValue).clone();
			} else if (_attrValue instanceof Date) {
				cloneObj._attrValue = ((Date)_attrValue).clone();
			}
		}

		return cloneObj;
	}

	public Object deepClone() throws CloneNotSupportedException
	{
		// Differs from clone only in how far it copies. A non-primitive list goes through
		// ObjectStateHolderVector.deepClone and a single ObjectStateHolder through deepClone, so
		// nested holders are copied too. A primitive list still gets only the vector's own clone.
		AttributeSHBean cloneObj = (AttributeSHBean) super.clone();

		if (getValue() != null) {
			if (isList()) {
				if (DortanorTypes.isPrimitive(getTypeInt())) {
					cloneObj._attrValue = ((BaseVector)_attrValue).clone();
				} else {
					// A non-primitive list must be an ObjectStateHolderVector here, or the cast
					// throws ClassCastException.
					cloneObj._attrValue = ((ObjectStateHolderVector)_attrValue).deepClone();
				}
			} else if (_attrValue instanceof ObjectStateHolder) {
				cloneObj._attrValue = ((ObjectStateHolder)_attrValue).deepClone();
			} else if (_attrValue instanceof Date) {
				cloneObj._attrValue = ((Date)_attrValue).clone();
			}
		}

		return cloneObj;
	}

}
