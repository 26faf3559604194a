/*
 * Holds one attribute's name, value, operator and type; the factory treats it as read-only and
 * shares it instead of copying it. The shorter constructors fill in operator 1 and a null type and
 * funnel into the AttributeSHBean constructor. The copy constructor takes the four fields from
 * another holder. The Element constructor parses an attribute XML element, setting the type before
 * the value, because the type decides how the value is read.
 */
package dortanor.common.system.types.attributecache;

import dortanor.common.system.defines.DortanorTypes;
import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.vectors.BooleanVector;
import dortanor.common.system.types.vectors.DateVector;
import dortanor.common.system.types.vectors.DoubleVector;
import dortanor.common.system.types.vectors.IntegerVector;
import dortanor.common.system.types.vectors.LongVector;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.common.system.types.vectors.StringVector;
import dortanor.common.utils.parser.OperatorParser;
import dortanor.common.utils.parser.XmlHelper;

import org.jdom.Attribute;
import org.jdom.DataConversionException;
import org.jdom.Element;

public class ImmutableAttributeSH extends AttributeSHBean {

	public ImmutableAttributeSH(String attrName, Object value, int operator, String type)
	  throws DortanorIllegalParameterException
	{
		super(attrName, value, operator, type);
	}

	public ImmutableAttributeSH(String attrName, Object value, String type)
	  throws DortanorIllegalParameterException
	{
		this(attrName, value, 1, type);
	}

	public ImmutableAttributeSH(String attrName, Object value, int operator)
	  throws DortanorIllegalParameterException
	{
		this(attrName, value, operator, null);
	}

	public ImmutableAttributeSH(String attrName, Object value)
	  throws DortanorIllegalParameterException
	{
		this(attrName, value, 1);
	}

	public ImmutableAttributeSH(AttributeSHBean source)
		throws DortanorIllegalParameterException
	{
		// A null source is rejected before any field is read.
		if (source == null)
			throw new DortanorIllegalParameterException("Parameter is null");

		setName(source.getName());
		setValue(source.getValue());
		setType(source.getType());
		setOperator(source.getOperator());
	}

    public ImmutableAttributeSH(Element object)
		throws DortanorIllegalParameterException
	{
        if (object == null) {
            throw new DortanorIllegalParameterException("Element is null");
        }

        // Only an element named attribute is accepted, e.g. <attribute name="size"
        // type="Integer">42</attribute>. Its name and type attributes are both required, and both
        // are trimmed.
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

		// Old type names from DortanorTypes are rewritten to their current spelling before the
		// type is stored, so getTypeInt sees the current name. Any other text is kept as written.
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

		setType(attrType);

        // Parse attribute operator
		attr = object.getAttribute("operator");
		// A missing operator attribute means operator 1, the same default the shorter constructors
		// use.
		int operator = (attr == null ? 1 : OperatorParser.toInt(attr.getValue()));
		setOperator(operator);

        // Parse list attribute
		boolean isList = false;
		attr = object.getAttribute("list");
        try {
            // JDOM's getBooleanValue accepts only boolean text such as true or false; anything
            // else becomes DortanorIllegalParameterException.
            isList = (attr == null ? false : attr.getBooleanValue());
        }  catch (DataConversionException ex) {
            throw new DortanorIllegalParameterException("Illegal attribute <list>: " + XmlHelper.toXmlString(object));
        }

        // Parse value
        if (!isList) {
            String value = object.getTextTrim();

			// The type is already stored, so getTypeInt decides how the value is parsed. A
			// primitive type turns the trimmed text into a value through converValueFromString,
			// e.g. type Integer with text 42. Any other type reads an optional object child, and
			// without one the value is null.
			if (DortanorTypes.isPrimitive(getTypeInt())) {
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
			// A list needs a vector child; if it is missing, that is an error, not a null value.
			Element childElement = object.getChild("vector");
            if (childElement == null) {
                throw new DortanorIllegalParameterException("Element vector" +
														   "expected: " + XmlHelper.toXmlString(object));
            }

			if (DortanorTypes.isPrimitive(getTypeInt())) {
				// Each case builds the vector class it names from the vector child, and case 7
				// shares the IntegerVector path with case 1. Only those two cases pass the type to
				// setValue; the rest call setValue without it.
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
				// A non-primitive list is read as a vector of object state holders, keeping the
				// parsed type.
				setValue(new ObjectStateHolderVector(childElement), getType());
			}
        }
	}

	//------------------------------------------------
	// Cloning support (read-only object!)
	//------------------------------------------------
	public Object clone() throws CloneNotSupportedException
	{
		// Both clone methods return this, so every clone is the very same shared instance.
		return this;
	}

	public Object deepClone() throws CloneNotSupportedException
	{
		return this;
	}

}
