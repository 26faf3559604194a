/*
 * Holds one entry of an enumeration: an integer key, its display text, and an optional colour and
 * icon. The entry can be written as an ENUM_VALUE XML element, read back through BaseParser, or
 * turned into an ObjectStateHolder of class enum_value. The setters are protected, so instances
 * are filled by subclasses or same-package code.
 */
package dortanor.common.system.knowledgebase;

import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.system.knowledgebase.xml.BaseParser;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.utils.tools.HtmlColorConvertor;
import dortanor.common.utils.xml.XmlHelper;

import java.awt.Color;
import java.io.InputStream;
import java.io.Serializable;
import java.util.LinkedList;

public class EnumValue implements Serializable {

  public static Color YELLOW = new Color(255, 255, 125);
  public static Color RED = new Color(255, 100, 100);
  public static Color GREEN = new Color(63, 216, 63);
  public static Color ORANGE = new Color(255, 153, 51);
  public static Color OLIVE = new Color(153, 204, 102);
  public static Color GRAY = new Color(128, 128, 128);
  public static Color NO_COLOR = new Color(0, 0, 0);

  private int _key;
  private String _value;
  private Color _color;
  private String _icon;

  public static final String XML_ROOT = "ENUM_VALUE";
  protected static final String XML_KEY = "KEY";
  protected static final String XML_COLOR = "COLOR";
  protected static final String XML_RED = "RED";
  protected static final String XML_GREEN = "GREEN";
  protected static final String XML_BLUE = "BLUE";

  protected static final String XML_ICON = "ICON";

  public static final String OSH_CLASS = "enum_value";
  public static final String OSH_KEY = "key";
  public static final String OSH_VALUE = "value";
  public static final String OSH_COLOR = "values";
  public static final String OSH_ICON = "icon";

  protected EnumValue() {
  }

  public int getKey() {
    return _key;
  }

  protected void setKey(int key) {
    _key = key;
  }

  public String getValue() {
    return _value;
  }

  protected void setValue(String value) {
    _value = value;
  }

  public Color getColor() {
    return _color;
  }

  protected void setColor(Color color) {
    _color = color;
  }

  /**
   * java.awt.Color reads the int as packed RGB, with red in bits 16–23, green in 8–15 and blue in
   * 0–7, at full opacity; for example 0xFF6464 gives (255, 100, 100).
   */
  protected void setColor(int rgb) {
    _color = new Color(rgb);
  }

  protected void setColor(int r, int g, int b) {
    _color = new Color(r, g, b);
  }

  public String getIcon() {
    return _icon;
  }

  protected void setIcon(String icon) {
    _icon = icon;
  }

  /**
   * Equal entries always share a key, so hashing on the key alone stays consistent with equals;
   * entries that differ only in text, colour or icon land in the same bucket.
   */
  public int hashCode() {
    return getKey();
  }

  public boolean equals(Object another) {
    if(!(another instanceof EnumValue))
      return false;
    return equals((EnumValue)another);
  }

  /**
   * Colour and icon match when both sides are null or both are equal; the text is compared by
   * calling equals on this entry's value.
   */
  public boolean equals(EnumValue another) {
    if(another == null)
      return false;
    return (getKey() == another.getKey())
            && (getValue().equals(another.getValue()))
            && (getColor() != null ? getColor().equals(another.getColor()) : another.getColor() == null)
            && (getIcon() != null ? getIcon().equals(another.getIcon()) : another.getIcon() == null);
  }

  public String toString() {
    return toXmlString();
  }

  /**
   * Attributes are added in the order KEY, RED, GREEN, BLUE, ICON, and the text becomes the
   * element body. The channels appear only when a colour is set, and alpha is dropped, so key 2
   * with colour (255, 100, 100) gives KEY=2, RED=255, GREEN=100, BLUE=100.
   */
  public String toXmlString() {
    LinkedList enumAttrs = new LinkedList();
    enumAttrs.add(new Object[]{XML_KEY, new Integer(getKey())});
    if(getColor() != null) {
      enumAttrs.add(new Object[]{XML_RED, new Integer(getColor().getRed())});
      enumAttrs.add(new Object[]{XML_GREEN, new Integer(getColor().getGreen())});
      enumAttrs.add(new Object[]{XML_BLUE, new Integer(getColor().getBlue())});
    }

    if(getIcon() != null) {
      enumAttrs.add(new Object[]{XML_ICON, getIcon()});
    }

    return XmlHelper.makeElement(XML_ROOT, getValue(), enumAttrs);
  }

  /**
   * Each overload hands parsing to BaseParser and casts the result, so XML that yields another
   * type ends in a ClassCastException.
   */
  public static EnumValue parseXml(InputStream xmlStream, boolean isZipped) throws DortanorIllegalParameterException {
    return (EnumValue)BaseParser.parseXml(xmlStream, isZipped);
  }

  public static EnumValue parseXml(InputStream xmlStream) throws DortanorIllegalParameterException {
    return (EnumValue)BaseParser.parseXml(xmlStream);
  }

  public static EnumValue parseXml(String xmlString, boolean isZipped) throws DortanorIllegalParameterException {
    return (EnumValue)BaseParser.parseXml(xmlString, isZipped);
  }

  public static EnumValue parseXml(String xmlString) throws DortanorIllegalParameterException {
    return (EnumValue)BaseParser.parseXml(xmlString);
  }

  public ObjectStateHolder toObjectStateHolder() {
    ObjectStateHolder result = null;
    // Any failure is printed and swallowed. If the holder cannot be built, the method returns
    // null; if a later attribute fails, the returned holder simply lacks it.
    try {
      result = new ObjectStateHolder(OSH_CLASS,
                                     1);
      result.setAttribute(new
                          AttributeStateHolder(OSH_KEY,
                                               new Integer(getKey())));
      result.setAttribute(new AttributeStateHolder(OSH_VALUE, getValue()));
      if (getColor() != null) {
        // The colour is stored under OSH_COLOR as the string from HtmlColorConvertor.getHexValues.
        result.setAttribute(new AttributeStateHolder(OSH_COLOR,
            HtmlColorConvertor.getHexValues(getColor())));
      }
      if (getIcon() != null) {
        result.setAttribute(new AttributeStateHolder(OSH_ICON, getIcon()));
      }
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
    return result;
  }
}
