package dortanor.common.system.knowledgebase;

import dortanor.common.utils.parser.DateParser;
import dortanor.common.utils.xml.XmlHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * Maps attribute values to picture names for one attribute. Keys start as strings and convertType
 * turns them into typed values.
 */
public abstract class VisualProperties implements Serializable
{
  String _attributeName;

  Hashtable _properties = new Hashtable();

  /**
   * Return the name of the attribute that determines the visualization of the
   * object.
   * 
   * @return the name of the attribute that determines the visualization of the
   *         object.
   */
  public String getAttributeName()
  {
    return _attributeName;
  }

  /**
   * Setter the attribute name initialization.
   * 
   * @param attributeName
   */
  protected void setAttributeName(String attributeName)
  {
    _attributeName = attributeName;
  }

  /**
   * The pairs of <class: attributeValue, class: picture>, that determine the
   * visual properties of the object.
   * 
   * @return Map
   */
  public Map getConditionAll()
  {
    // Returns a shallow copy, so callers can change the returned map without changing the
    // conditions.
    return (Map) _properties.clone();
  }

  /**
   * Returns the visualization for given attribute value. If the value is null -
   * look for value with key "--null--".
   * 
   * @param val
   * @return String
   */
  protected String getVisualization(Object val)
  {
    // Hashtable rejects null keys, so a null value is looked up under the "--null--" key.
    if (val == null) return (String) (_properties.get("--null--"));
    String value = val.toString();
    // Looks up the typed value first, then its string form for keys that are still strings.
    Object pic = _properties.get(val);
    return (String) ((pic != null) ? pic : _properties.get(value));
  }

  /**
   * Set the condition values - old values are deleted.
   * 
   * @param properties
   */
  protected void setConditions(Map properties)
  {
    // Clears first so keys from the old type cannot stay next to the converted ones.
    _properties.clear();
    addConditions(properties);
  }

  /**
   * Add the condition values (the visual properties for given attribute)
   * 
   * @param properties
   */
  protected void addConditions(Map properties)
  {
    _properties.putAll(properties);
  }

  /**
   * Add specified condition for attribute
   * 
   * @param value
   * @param pic
   */
  protected void addCondition(Object value, String pic)
  {
    // A null value or pic throws NullPointerException, because Hashtable does not accept nulls.
    _properties.put(value, pic);
  }

  /**
   * Remove condition from properties list
   * 
   * @param value
   */
  protected void removeCondition(Object value)
  {
    _properties.remove(value);
  }

  /**
   * Converts the base type of conditions, for the case when the type of the
   * attribute owning the object icon is changed from String to more specified
   * primitive type. All the values in the properties list must be in their
   * printable format.
   * 
   * @param type
   */
  protected void convertType(int type)
  {
    // Builds a new map instead of changing _properties while iterating over its key set.
    Hashtable map = new Hashtable();
    String value, pic;
    Iterator iter = _properties.keySet().iterator();

    switch (type)
    {
      // A key that does not parse, such as "abc" for an integer type, throws NumberFormatException
      // and leaves the old conditions unchanged.
      case 1:
      case 7:
        while (iter.hasNext())
        {
          // Every key must still be a String; a key that was already converted makes this cast
          // fail.
          value = (String) iter.next();
          pic = (String) _properties.get(value);
          map.put(new Integer(value), pic);
        }
        break;

      case 2:
        while (iter.hasNext())
        {
          value = (String) iter.next();
          pic = (String) _properties.get(value);
          map.put(new Long(value), pic);
        }
        break;

      case 3:
        while (iter.hasNext())
        {
          value = (String) iter.next();
          pic = (String) _properties.get(value);
          map.put(new Double(value), pic);
        }
        break;

      case 4:
        while (iter.hasNext())
        {
          value = (String) iter.next();
          pic = (String) _properties.get(value);
          map.put(value, pic);
        }
        break;

      case 5:
        while (iter.hasNext())
        {
          value = (String) iter.next();
          pic = (String) _properties.get(value);
          // Two keys that parse to the same Date, Long or Double collapse into one entry, and the
          // picture of the later one wins.
          map.put(DateParser.parse(value), pic);
        }
        break;
      case 6:
        while (iter.hasNext())
        {
          value = (String) iter.next();
          pic = (String) _properties.get(value);
          // Boolean.valueOf maps any text other than "true", ignoring case, to FALSE, so several
          // keys can merge.
          map.put(Boolean.valueOf(value), pic);
        }
        break;
    }
    setConditions(map);
  }

  protected boolean equals(VisualProperties another)
  {
    // Null-safe on this side only; a null another throws NullPointerException.
    boolean result = (getAttributeName() != null) ? getAttributeName().equals(
        another.getAttributeName()) : (another.getAttributeName() == null);

    if (result)
    {
      // getConditionAll never returns null, so this compares the map contents.
      result = (getConditionAll() != null) ? getConditionAll().equals(
          another.getConditionAll()) : (another.getConditionAll() == null);
    }

    return result;
  }

  public abstract String toXmlString();

  protected String buildConditionXml()
  {
    StringBuffer xml = new StringBuffer();

    Iterator iter = _properties.keySet().iterator();
    while (iter.hasNext())
    {
      ArrayList cond = new ArrayList();
      Object val = iter.next();
      cond.add(new Object[] { XML_VALUE, val });
      cond.add(new Object[] { XML_PIC, _properties.get(val) });
      // Emits one CONDITION element for each entry; Hashtable iteration order is unspecified, so
      // element order can change between runs.
      xml.append(XmlHelper.makeElement(XML_CONDITION, null, cond));
    }
    return xml.toString();
  }

  /** XML CONSTANTS: */
  /** the attribute that defines the visual properties */
  protected static final String XML_ATTR_NAME = "ATTR_NAME";

  /** the attribute value-icon pair */
  protected static final String XML_CONDITION = "CONDITION";

  /** the attrubute value */
  protected static final String XML_VALUE = "VALUE";

  /** the icon file name */
  protected static final String XML_PIC = "PICTURE";
}
