/*
 * Holds one named, typed attribute value with a comparison operator, built from arguments, from
 * another attribute, or from an "attribute" JDOM element, and written back out as a JDOM element
 * or as XML text. Value and type are set together: setValue checks or converts the value against a
 * type name and then calls setType, which either resolves that name through DortanorTypes or works
 * out a type from the value's runtime class. setType's ENUM fallback looks at the current value,
 * so the value is always stored before the type is set. A single value is a primitive wrapper,
 * Date, byte[], ID or ObjectStateHolder; a list value is a vector, and isList decides this from
 * the value's class alone. converValueFromString, bytesToString and stringToBytes handle the
 * string form for both parsing and output.
 */
package dortanor.common.system.types.attributecache;

import dortanor.common.system.defines.DortanorTypes;
import dortanor.common.system.defines.SystemParameters;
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
import dortanor.common.utils.cache.immutablecache.CacheBean;
import dortanor.common.utils.parser.DateParser;
import dortanor.common.utils.parser.OperatorParser;
import dortanor.common.utils.parser.XmlHelper;

import com.mercury.topaz.cmdb.shared.model.link.id.CmdbLinkID;
import com.mercury.topaz.cmdb.shared.model.link.id.CmdbLinkIds;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectIds;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.util.Comparator;
import java.util.Date;

import org.jdom.Attribute;
import org.jdom.DataConversionException;
import org.jdom.Element;

/**
 * Subclasses supply deepClone. compareTo orders by name only, while equals also checks operator,
 * type and value, so two attributes can compare as 0 and still be unequal.
 */
public abstract class AttributeSHBean
  implements Cloneable, Serializable, CacheBean
{
  /**
   * Same comma that bytesToString writes and stringToBytes splits on.
   */
  private static final String BYTES_DELIMETER = ",";
  /**
   * Static counter shared by every instance, raised once per equals call, including calls that
   * return early.
   */
  public static int count = 0;

  /**
   * Set only through setName, which rejects null or empty names and interns the rest.
   */
  protected String _attrName = null;

  /**
   * getType reports this name. setType may rewrite it to "ENUM" while _typeDef keeps the name as
   * it was passed; _typeInt is the DortanorTypes code, or 7 or 99 for unrecognised names.
   */
  protected String _attrType = "Unknown";
  protected int _typeInt = 0;
  protected String _typeDef = "Unknown";

  /**
   * Default 1 equals OPER_EQ, and both XML writers leave out the operator attribute for this
   * value.
   */
  protected int _operator = 1;

  /**
   * A scalar, byte[], ObjectStateHolder or vector; its class alone decides isList.
   */
  protected Object _attrValue = null;

  /**
   * Set only through setAlias; neither constructor copies or parses it, and only toXmlString
   * writes it.
   */
  protected String alias;

  public static final int OPER_EQ = 1;

  public static final String XML_ROOT_ELEMENT_NAME = "attribute";
  public static final String XML_ATTR_NAME = "name";
  public static final String XML_ATTR_ALIAS = "alias";
  public static final String XML_ATTR_TYPE = "type";
  public static final String XML_ATTR_LIST = "list";
  public static final String XML_ATTR_OPER = "operator";
  public static final String XML_VALUE_OBJECT = "object";
  public static final String XML_VALUE_VECTOR = "vector";

  /**
   * Leaves the name null, so equals and hashCode need setName to run first.
   */
  protected AttributeSHBean()
  {
  }

  protected AttributeSHBean(String name, Object value, int oper, String type)
    throws DortanorIllegalParameterException
  {
    // The value is stored before the operator is set, and setValue ends by calling setType, so the
    // type is decided while the value is already in place.
    setName(name);
    setValue(value, type);
    setOperator(oper);
  }

  protected AttributeSHBean(String name, Object value, String type)
    throws DortanorIllegalParameterException
  {
    // Operator defaults to 1 (OPER_EQ).
    this(name, value, 1, type);
  }

  protected AttributeSHBean(String name, Object value, int oper)
    throws DortanorIllegalParameterException
  {
    // A null type makes setValue skip its check and derive the type from the value's class, so new
    // Long(5) gets type "Long".
    this(name, value, oper, null);
  }

  protected AttributeSHBean(String name, Object value)
    throws DortanorIllegalParameterException
  {
    this(name, value, 1);
  }

  protected AttributeSHBean(AttributeSHBean attrSH)
    throws DortanorIllegalParameterException
  {
    // Copies by reference: the new attribute shares the source's value object, and the alias is
    // not carried over.
    if (attrSH == null) throw new DortanorIllegalParameterException("Parameter is null");
    setName(attrSH.getName());
    // setValue without a type first derives a type from the value; the next line replaces it with
    // the source's type name.
    setValue(attrSH.getValue());
    setType(attrSH.getType());
    setOperator(attrSH.getOperator());
  }

  protected AttributeSHBean(Element element)
    throws DortanorIllegalParameterException
  {
    if (element == null) throw new DortanorIllegalParameterException("Element is null");
    // Only an element named "attribute" is accepted, and "name" and "type" must be present.
    if (!element.getName().equals("attribute"))
      throw new DortanorIllegalParameterException(new StringBuffer().append("Wrong root element name: ").append(element.getName()).toString());
    Attribute attrValue = element.getAttribute("name");
    if (attrValue == null)
      throw new DortanorIllegalParameterException(new StringBuffer().append("Attribute <name> expected: ").append(XmlHelper.toXmlString(element)).toString());
    // The name is trimmed, so a name of blanks becomes empty and setName rejects it.
    setName(attrValue.getValue().trim());
    attrValue = element.getAttribute("type");
    if (attrValue == null)
      throw new DortanorIllegalParameterException(new StringBuffer().append("Attribute <type> expected: ").append(XmlHelper.toXmlString(element)).toString());
    String attrType = attrValue.getValue().trim();
    // Old type spellings from DortanorTypes are mapped to the current names before setType, so both
    // forms parse to the same type.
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
    else if (attrType.equals(DortanorTypes.BOOLEAN_DEF_OLD)) {
      attrType = "Boolean";
    }
    // No value exists yet, so an unrecognised name gets code 99 here. The later setValue call runs
    // setType again with the value present and can turn it into ENUM.
    setType(attrType);

    attrValue = element.getAttribute("operator");
    // A missing operator attribute means 1, the same default that toXml leaves out.
    int oper = attrValue == null ? 1 : OperatorParser.toInt(attrValue.getValue());

    setOperator(oper);

    attrValue = element.getAttribute("list");
    boolean list = false;
    try {
      // A missing "list" attribute means a single value. Text that JDOM cannot read as a boolean
      // raises DataConversionException, which is rethrown with the element's XML.
      list = attrValue == null ? false : attrValue.getBooleanValue();
    } catch (DataConversionException ex) {
      throw new DortanorIllegalParameterException(new StringBuffer().append("Illegal attribute <list>: ").append(XmlHelper.toXmlString(element)).toString());
    }

    if (!list)
    {
      // Trimmed text goes through converValueFromString, so for primitive types "null" or ""
      // becomes a null value.
      String value = element.getTextTrim();
      if (DortanorTypes.isPrimitive(getTypeInt())) {
        setValue(converValueFromString(value, getType()), getType());
      } else {
        // A non-primitive single value comes from a nested "object" child. Without that child the
        // value is null and the parsed type name is kept.
        Element objElement = element.getChild("object");
        if (objElement == null)
          setValue(null, getType());
        else
          setValue(new ObjectStateHolder(objElement));
      }
    }
    else
    {
      // A list must come with a "vector" child; without it an exception is thrown.
      Element listElement = element.getChild("vector");
      if (listElement == null)
        throw new DortanorIllegalParameterException(new StringBuffer().append("Element vector").append("expected: ").append(XmlHelper.toXmlString(element)).toString());
      if (DortanorTypes.isPrimitive(getTypeInt()))
        switch (getTypeInt())
        {
        // Integer-based lists, including ENUM (7), pass the parsed type and keep it. The other
        // cases call setValue without a type, so the type is re-derived from the vector class; a
        // LongVector, for example, ends up with type "Long".
        case 1:
        case 7:
          setValue(new IntegerVector(listElement), getType());
          break;
        case 2:
          setValue(new LongVector(listElement));
          break;
        case 3:
          setValue(new DoubleVector(listElement));
          break;
        case 4:
          setValue(new StringVector(listElement));
          break;
        case 5:
          setValue(new DateVector(listElement));
          break;
        case 6:
          setValue(new BooleanVector(listElement));
          break;
        case 12:
          setValue(new CmdbIdsVector(listElement));
          break;
        // For code 8 and any code not listed, the constructor returns and the value stays null.
        case 8:
        default:
          return;
        }
      else
        setValue(new ObjectStateHolderVector(listElement), getType());
    }
  }

  public String toString()
  {
    return new StringBuffer().append("[ATTRIBUTE: \"").append(this._attrName).append("\" (").append(getType()).append(") ").append(OperatorParser.toString(getOperator())).append(" ").append(getValue()).append("]").toString();
  }

  public Element toXml()
  {
    Element root = new Element("attribute");

    root.setAttribute("name", getName());
    root.setAttribute("type", getType());
    // "list" is written only when true, which matches the constructor's false default.
    if (isList()) root.setAttribute("list", String.valueOf(true));
    if (getOperator() != 1) root.setAttribute("operator", OperatorParser.toXML(getOperator()));

    // A null value writes no text. The constructor reads that back as a null value for primitive
    // types.
    if (getValue() != null) {
      if ((DortanorTypes.isPrimitive(getTypeInt())) && 
        (!isList())) {
        // The casts show what these codes hold: code 5 is formatted as a Date through DateParser,
        // and code 8 as a comma-separated byte list.
        if (getTypeInt() == 5)
          root.setText(DateParser.parse((java.util.Date)getValue()));
        else if (getTypeInt() == 8)
          root.setText(bytesToString((byte[])getValue()));
        else
          try {
            // JDOM's setText rejects characters not allowed in XML. The fallback keeps only the
            // bytes XmlHelper.isByteValid accepts from the default-charset encoding, then rebuilds
            // a string from them.
            root.setText(getValue().toString());
          } catch (Exception ex) {
            byte[] bValue = getValue().toString().getBytes();
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            for (int i = 0; i < bValue.length; i++) {
              if (XmlHelper.isByteValid(bValue[i]))
                os.write(bValue[i]);
            }
            root.setText(new String(os.toByteArray()));
          }
      }
      else
      {
        // A list writes the vector's own XML element as a child. Any other non-primitive value is
        // cast to ObjectStateHolder.
        if (isList())
          root.addContent(((BaseVector)getValue()).toXml());
        else
          root.addContent(((ObjectStateHolder)getValue()).toXml());
      }
    }
    return root;
  }

  public String getName()
  {
    return this._attrName;
  }

  public String getAlias()
  {
    return this.alias;
  }

  protected void setName(String attrName)
    throws DortanorIllegalParameterException
  {
    // Only null or "" is rejected here; a name made of spaces passes, although the XML constructor
    // trims it first.
    if ((attrName == null) || (attrName.equals(""))) {
      throw new DortanorIllegalParameterException(new StringBuffer().append("Illegal attribute name: ").append(attrName).toString());
    }

    // Interning makes equal names share one String instance.
    this._attrName = attrName.intern();
  }

  public void setAlias(String alias) {
    this.alias = alias;
  }

  public String getType()
  {
    return this._attrType;
  }

  public int getTypeInt() {
    return this._typeInt;
  }

  public String getTypeDef() {
    return this._typeDef;
  }

  /**
   * With a non-null name, the name is stored as given and its int comes from DortanorTypes. An
   * unrecognised name becomes ENUM (7) when the current value is an Integer or IntegerVector,
   * otherwise 99. With a null name, the type is derived from the runtime class of the value. A
   * null value then leaves the type unchanged.
   */
  protected void setType(String attrType)
  {
    if (attrType != null) {
      this._attrType = attrType;
      this._typeDef = attrType;
      this._typeInt = DortanorTypes.getType(attrType);
      // 0 is the code DortanorTypes gives a name it does not recognise.
      if (this._typeInt == 0)
      {
        if (((getValue() instanceof Integer)) || ((getValue() instanceof IntegerVector)))
        {
          this._typeInt = 7;
          this._attrType = "ENUM";
        }
        else {
          this._typeInt = 99;
        }

        // Reached only when DortanorTypes does not recognise "Boolean" and the value is
        // integer-based. It prints a marker and a stack trace but keeps the ENUM type.
        if ((attrType.equals("Boolean")) && (this._typeInt == 7)) {
          System.out.println("ERRRROOORRRR!!!!");
          new Exception().printStackTrace();
        }
      }
      return;
    }if (getValue() == null)
      return;
    if (!isList()) {
      // An ObjectStateHolder takes its object class name as the type, which then goes through the
      // DortanorTypes lookup above.
      if ((getValue() instanceof ObjectStateHolder))
        setType(((ObjectStateHolder)getValue()).getObjectClass());
      else if ((getValue() instanceof Integer))
        setType("Integer");
      else if ((getValue() instanceof Long))
        setType("Long");
      else if ((getValue() instanceof Double))
        setType("Double");
      else if ((getValue() instanceof String))
        setType("String");
      else if ((getValue() instanceof java.util.Date))
        setType("Date");
      else if ((getValue() instanceof Boolean))
        setType("Boolean");
      else if ((getValue() instanceof byte[]))
        setType("BYTES");
      else if ((getValue() instanceof CmdbObjectID))
        setType("CmdbObjectID");
      else if ((getValue() instanceof CmdbLinkID))
        setType("CmdbLinkID");
      else
        setType("Unknown");
    }
    else if ((getValue() instanceof IntegerVector))
      setType("Integer");
    else if ((getValue() instanceof LongVector))
      setType("Long");
    else if ((getValue() instanceof DoubleVector))
      setType("Double");
    else if ((getValue() instanceof StringVector))
      setType("String");
    else if ((getValue() instanceof DateVector))
      setType("Date");
    else if ((getValue() instanceof BooleanVector))
      setType("Boolean");
    else if ((getValue() instanceof BytesVector))
      setType("BYTES");
    else if ((getValue() instanceof CmdbObjectIds))
      setType("CmdbObjectID");
    else if ((getValue() instanceof CmdbLinkIds))
      setType("CmdbLinkID");
    else if ((getValue() instanceof ObjectStateHolderVector))
      if (((ObjectStateHolderVector)getValue()).size() == 0)
        setType("Unknown");
      else
        setType(((ObjectStateHolderVector)getValue()).get(0).getObjectClass());
  }

  public int getOperator()
  {
    return this._operator;
  }

  protected void setOperator(int oper)
  {
    // Stored without any range check; OperatorParser interprets it only when the attribute is
    // printed or written out.
    this._operator = oper;
  }

  public boolean isList() {
    // True for a BaseVector or CmdbIdsVector value, and false for a null value.
    return (getValue() instanceof BaseVector) || ((getValue() instanceof CmdbIdsVector));
  }

  public Object getValue()
  {
    return this._attrValue;
  }

  /**
   * When both the value and the type are given, the value is checked against the type. A String is
   * converted into the type; any other mismatch is reported as an
   * DortanorIllegalParameterException. A null value or a null type skips the check. The value is
   * then stored and setType is called, so a null type derives the type from the value.
   */
  protected void setValue(Object value, String type)
    throws DortanorIllegalParameterException
  {
    if ((type != null) && (value != null)) {
      try {
        // A BLOB needs a byte[] no longer than SystemParameters.MAX_BLOB_LENGTH; a String is not
        // converted for this type.
        if (type.equals("BLOB"))
        {
          if (!(value instanceof byte[])) {
            throw new DortanorIllegalParameterException("BLOB attribute must have byte[] value");
          }
          byte[] val = (byte[])value;
          if (val.length > SystemParameters.MAX_BLOB_LENGTH)
            throw new DortanorIllegalParameterException(new StringBuffer().append("Blob size is: ").append(val.length).append(" max size is: ").append(SystemParameters.MAX_BLOB_LENGTH).toString());
        }
        else if (type.equals("Integer"))
        {
          // A vector passes without its elements being checked. A String is parsed, and a bad
          // number such as "abc" throws NumberFormatException, which the catch below rewraps. Any
          // other class throws a bare Exception, so the message ends in ": null".
          boolean typeOK = ((value instanceof Integer)) || ((value instanceof IntegerVector));
          if (!typeOK) {
            if ((value instanceof String))
              value = new Integer((String)value);
            else
              throw new Exception();
          }

        }
        else if (type.equals("Long"))
        {
          boolean typeOK = ((value instanceof Long)) || ((value instanceof LongVector));
          if (!typeOK) {
            if ((value instanceof String))
              value = new Long((String)value);
            else
              throw new Exception();
          }

        }
        else if (type.equals("Double"))
        {
          boolean typeOK = ((value instanceof Double)) || ((value instanceof DoubleVector));
          if (!typeOK) {
            if ((value instanceof String))
              value = new Double((String)value);
            else
              throw new Exception();
          }

        }
        else if (type.equals("String"))
        {
          // The String type never fails: anything else is replaced by its toString().
          boolean typeOK = ((value instanceof String)) || ((value instanceof StringVector));
          if (!typeOK) {
            value = value.toString();
          }
        }
        else if (type.equals("Date"))
        {
          boolean typeOK = ((value instanceof java.util.Date)) || ((value instanceof DateVector));
          if (!typeOK) {
            if ((value instanceof String))
              value = DateParser.parse((String)value);
            else
              throw new Exception();
          }

        }
        else if (type.equals("Boolean"))
        {
          boolean typeOK = ((value instanceof Boolean)) || ((value instanceof BooleanVector));
          if (!typeOK) {
            if ((value instanceof String))
              value = Boolean.valueOf((String)value);
            else
              throw new Exception();
          }

        }
        else if (type.equals("BYTES"))
        {
          // BYTES accepts a byte[] or a comma list such as "1,-2,3"; there is no vector form.
          boolean typeOK = value instanceof byte[];
          if (!typeOK) {
            if ((value instanceof String))
              value = stringToBytes((String)value);
            else
              throw new Exception();
          }

        }
        else if (type.equals("ENUM"))
        {
          boolean typeOK = ((value instanceof Integer)) || ((value instanceof IntegerVector));
          if (!typeOK) {
            if ((value instanceof String))
              value = new Integer((String)value);
            else
              throw new Exception();
          }
        }
        else if (type.equals("CmdbObjectID"))
        {
          // The ID types accept a single ID, its collection type, or a String that the CMDB
          // factory restores.
          boolean typeOK = ((value instanceof CmdbObjectID)) || ((value instanceof CmdbObjectIds));
          if (!typeOK) {
            if ((value instanceof String))
              value = CmdbObjectID.Factory.restoreObjectID((String)value);
            else
              throw new Exception();
          }

        }
        else if (type.equals("CmdbLinkID"))
        {
          boolean typeOK = ((value instanceof CmdbLinkID)) || ((value instanceof CmdbLinkIds));
          if (!typeOK) {
            if ((value instanceof String))
              value = CmdbLinkID.Factory.restoreLinkID((String)value);
            else
              throw new Exception();
          }
        }
      } catch (Exception ex) {
        // value is still the original argument when a conversion throws, so the message names the
        // class that was passed in. Type names not listed above skip every check.
        throw new DortanorIllegalParameterException(new StringBuffer().append("Incompatible attribute type: <").append(value.getClass().getName()).append("> VS <").append(type).append(">: ").append(ex.getMessage()).toString());
      }
    }
    // Stored before setType, so setType's ENUM test and its derivation see the new value.
    this._attrValue = value;
    setType(type);
  }

  protected void setValue(Object value) {
    try {
      // With a null type no check runs and setType throws nothing, so the value is always stored
      // and its type derived.
      setValue(value, null);
    } catch (DortanorIllegalParameterException ex) {
    }
  }

  protected void setValueFromString(String value, String type) throws DortanorIllegalParameterException {
    setValue(converValueFromString(value, type), type);
  }

  protected void setValueFromString(String value) throws DortanorIllegalParameterException {
    // Reuses the current type. With the default "Unknown", a string that reaches the type chain in
    // converValueFromString raises "Unknown attribute type".
    setValueFromString(value, getType());
  }

  public Object clone()
    throws CloneNotSupportedException
  {
    // Shallow: the clone shares the value object, and vectors, with the original.
    return super.clone();
  }

  public abstract Object deepClone()
    throws CloneNotSupportedException;

  public int getIntegerValue() throws DortanorIllegalParameterException {
    try {
      // A null value makes the unboxing throw NullPointerException, which is reported as "Value is
      // null".
      return ((Integer)getValue()).intValue();
    } catch (ClassCastException ex) {
      throw new DortanorIllegalParameterException(new StringBuffer().append("Attribute doesn't have type Integer: ").append(getType()).toString());
    } catch (NullPointerException ex) {
      throw new DortanorIllegalParameterException("Value is null");
    }
  }

  public int compareTo(Object o)
  {
    // Anything that is not an AttributeSHBean raises ClassCastException.
    return compareTo((AttributeSHBean)o);
  }

  protected int compareTo(AttributeSHBean other)
  {
    // Case-sensitive String order of names; operator, type and value are ignored.
    return getName().compareTo(other.getName());
  }

  public boolean equals(Object o) {
    count += 1;
    if (this == o) return true;
    if (!(o instanceof AttributeSHBean)) return false;

    AttributeSHBean attributeSHBean = (AttributeSHBean)o;

    // Alias is not compared. Values use their own equals, so byte[] values match only when they
    // are the same array.
    if (this._operator != attributeSHBean._operator) return false;
    if (!this._attrName.equals(attributeSHBean._attrName)) return false;
    if (!this._attrType.equals(attributeSHBean._attrType)) return false;
    if (this._attrValue != null ? !this._attrValue.equals(attributeSHBean._attrValue) : attributeSHBean._attrValue != null) return false;

    return true;
  }

  public int hashCode()
  {
    // With name hash n, value hash v and type hash t, the result is 29*(n + 29*v) + t, wrapping on
    // overflow; a null value gives v = 0. The operator is left out, which still keeps equal
    // objects' hashes equal.
    int result = this._attrName.hashCode();
    result += (this._attrValue != null ? this._attrValue.hashCode() * 29 : 0);
    result = 29 * result + this._attrType.hashCode();

    return result;
  }

  public long getLongValue() throws DortanorIllegalParameterException {
    try {
      // An Integer value fails the cast to Long and is reported as a type mismatch.
      return ((Long)getValue()).longValue();
    } catch (ClassCastException ex) {
      throw new DortanorIllegalParameterException(new StringBuffer().append("Attribute doesn't have type Integer: ").append(getType()).toString());
    } catch (NullPointerException ex) {
      throw new DortanorIllegalParameterException("Value is null");
    }
  }

  public double getDoubleValue() throws DortanorIllegalParameterException {
    try {
      return ((Double)getValue()).doubleValue();
    } catch (ClassCastException ex) {
      throw new DortanorIllegalParameterException(new StringBuffer().append("Attribute doesn't have type Double: ").append(getType()).toString());
    } catch (NullPointerException ex) {
      throw new DortanorIllegalParameterException("Value is null");
    }
  }

  public String getStringValue() throws DortanorIllegalParameterException {
    try {
      // A null value is returned as null rather than raising, unlike the numeric getters; the Date
      // and object getters behave the same way.
      return (String)getValue();
    } catch (ClassCastException ex) {
      throw new DortanorIllegalParameterException(new StringBuffer().append("Attribute doesn't have type String: ").append(getType()).toString());
    }
  }

  public java.util.Date getDateValue() throws DortanorIllegalParameterException {
    try {
      return (java.util.Date)getValue();
    } catch (ClassCastException ex) {
      throw new DortanorIllegalParameterException(new StringBuffer().append("Attribute doesn't have type Date: ").append(getType()).toString());
    }
  }

  public boolean getBooleanValue() throws DortanorIllegalParameterException {
    try {
      Object value = getValue();
      // Checked explicitly because the catch below only handles ClassCastException.
      if (value == null) {
        throw new DortanorIllegalParameterException("Value is null");
      }
      return ((Boolean)value).booleanValue();
    } catch (ClassCastException ex) {
      throw new DortanorIllegalParameterException(new StringBuffer().append("Attribute doesn't have type Boolean: ").append(getType()).toString());
    }
  }

  public ObjectStateHolder getObjectValue()
    throws DortanorIllegalParameterException
  {
    try
    {
      return (ObjectStateHolder)getValue();
    } catch (ClassCastException ex) {
      throw new DortanorIllegalParameterException(new StringBuffer().append("Attribute doesn't have type <Dortanor class>: ").append(getType()).toString());
    }
  }

  protected static Object converValueFromString(String strValue, String type)
    throws DortanorIllegalParameterException
  {
    Object objValue = null;
    if (strValue != null) {
      try {
        // Read as (not "null" and not empty) or not primitive. Non-primitive types always go
        // through the chain, while for a type isPrimitive accepts, "NULL" in any case or "" gives
        // a null value. Names match case-insensitively here, unlike setValue's exact equals.
        if ((!strValue.equalsIgnoreCase("null")) && (!strValue.equals("")) || (!DortanorTypes.isPrimitive(type))) {
          if (type.equalsIgnoreCase("BLOB"))
            objValue = stringToBytes(strValue);
          else if (type.equalsIgnoreCase("Integer"))
            objValue = new Integer(strValue);
          else if (type.equalsIgnoreCase("Long"))
            objValue = new Long(strValue);
          else if (type.equalsIgnoreCase("Double"))
            objValue = new Double(strValue);
          else if (type.equalsIgnoreCase("String"))
            objValue = strValue;
          else if (type.equalsIgnoreCase("Date"))
            objValue = DateParser.parse(strValue);
          else if (type.equalsIgnoreCase("Boolean"))
            objValue = Boolean.valueOf(strValue);
          else if ((type.equalsIgnoreCase("BYTES")) || (type.equalsIgnoreCase("Password")))
            objValue = stringToBytes(strValue);
          else if (type.equalsIgnoreCase("ENUM"))
            objValue = new Integer(strValue);
          else if (type.equalsIgnoreCase("CmdbObjectID"))
            objValue = CmdbObjectID.Factory.restoreObjectID(strValue);
          else if (type.equalsIgnoreCase("CmdbLinkID"))
            objValue = CmdbLinkID.Factory.restoreLinkID(strValue);
          else
            throw new DortanorIllegalParameterException(new StringBuffer().append("Unknown attribute type: ").append(type).toString()); 
        }
        else
        {
          objValue = null;
        }
      } catch (ClassCastException ex) {
        throw new DortanorIllegalParameterException(new StringBuffer().append("Failed to convert value <").append(strValue).append("> to type ").append(type).append(": ").append(ex.getMessage()).toString());
      }
    }
    return objValue;
  }

  public static String bytesToString(byte[] bytes)
  {
    StringBuffer string = new StringBuffer("");

    // Signed decimal per byte: {1, -2, 3} gives "1,-2,3". Null or empty input gives "".
    if ((bytes != null) && (bytes.length > 0)) {
      string.append(bytes[0]);
      for (int i = 1; i < bytes.length; i++) {
        string.append(",");
        string.append(bytes[i]);
      }
    }
    return string.toString();
  }

  public static byte[] stringToBytes(String string) throws DortanorIllegalParameterException
  {
    byte[] bytes = null;
    if ((string != null) && (string.length() > 0)) {
      // Splits on commas and trims each part, so "1, -2,3" gives {1, -2, 3}. Each part must fit
      // Byte's -128..127 range, so "200" fails. Null or "" gives null rather than an empty array.
      StringVector vector = new StringVector(string, ",");
      bytes = new byte[vector.size()];
      try {
        for (int i = 0; i < vector.size(); i++)
          bytes[i] = Byte.parseByte(vector.get(i).trim());
      }
      catch (NumberFormatException ex) {
        throw new DortanorIllegalParameterException(new StringBuffer().append("Illegal byte array string: ").append(string).toString());
      }
    }
    return bytes;
  }

  public String toXmlString()
  {
    // Starts with room for 100 characters; the buffer grows as needed.
    return toXmlString(new StringBuffer(100)).toString();
  }

  public StringBuffer toXmlString(StringBuffer xml)
  {
    return toXmlString(xml, null);
  }

  public StringBuffer toXmlString(StringBuffer xml, Comparator comparator)
  {
    // Writes text directly instead of building JDOM. Unlike toXml it always writes an alias,
    // falling back to the name.
    xml.append("<attribute");
    xml.append(new StringBuffer().append(" name=\"").append(getName()).append("\"").toString());
    xml.append(new StringBuffer().append(" type=\"").append(getType()).append("\"").toString());

    String aliasName = getAlias();
    aliasName = aliasName == null ? getName() : aliasName;
    xml.append(new StringBuffer().append(" alias=\"").append(aliasName).append("\"").toString());

    if (isList()) {
      xml.append(new StringBuffer().append(" list=\"").append(isList()).append("\"").toString());
    }
    if (getOperator() != 1) {
      xml.append(new StringBuffer().append(" operator=\"").append(OperatorParser.toXML(getOperator())).append("\"").toString());
    }
    if (getValue() == null) {
      xml.append("/>");
    } else {
      xml.append('>');
      // When the type was given as "XML", the value is added without escaping and must already be
      // well-formed markup.
      if ("XML".equals(getTypeDef())) {
        xml.append(getValue());
      } else if ((getValue() instanceof String)) {
        // Plain strings go through checkElementText from the dortanor.common.utils.xml helper, not
        // the parser XmlHelper imported above.
        xml.append(dortanor.common.utils.xml.XmlHelper.checkElementText(getValue()));
      } else if ((getValue() instanceof ObjectStateHolder)) {
        ((ObjectStateHolder)getValue()).toXmlString(xml, false);
      } else if ((getValue() instanceof ObjectStateHolderVector)) {
        ((ObjectStateHolderVector)getValue()).toXmlString(xml, false, comparator);
      } else if ((getValue() instanceof BaseVector)) {
        ((BaseVector)getValue()).toXmlString(xml, comparator);
      } else if ((getValue() instanceof java.util.Date)) {
        // Dates and byte arrays use the same text forms as toXml, so both writers produce values
        // the constructor can read back.
        xml.append(DateParser.parse((java.util.Date)getValue()));
      } else if ((getValue() instanceof byte[]))
        xml.append(bytesToString((byte[])getValue()));
      else
        xml.append(getValue().toString());
      // The closing tag is written only when there is content; a null value ends the element with
      // "/>" above.
      xml.append("</attribute>");
    }

    return xml;
  }
}
