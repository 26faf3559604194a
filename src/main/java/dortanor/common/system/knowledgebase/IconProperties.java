/*
 * Icon-specific VisualProperties: getIcon maps a value to an icon through the inherited
 * getVisualization. The settings round-trip through ICON_PROPERTIES XML, which parseXml reads back
 * via BaseParser.
 */
package dortanor.common.system.knowledgebase;

import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.system.knowledgebase.xml.BaseParser;
import dortanor.common.utils.xml.XmlHelper;

import java.io.InputStream;
import java.util.ArrayList;

public class IconProperties extends VisualProperties {

  public String getIcon(Object value) {
    return getVisualization(value);
  }

  /**
   * Objects of any other class are never equal; the actual comparison is left to VisualProperties.
   */
  public boolean equals(Object another) {
    if(another != null && another instanceof IconProperties)
      return equals((IconProperties)another);
    else
      return false;
  }

  public boolean equals(IconProperties another) {
    return super.equals(another);
  }

  public static String XML_ROOT = "ICON_PROPERTIES";

  /**
   * The root element carries getAttributeName() as ATTR_NAME and wraps the condition XML that the
   * superclass builds.
   */
  public String toXmlString() {
    ArrayList attrs = new ArrayList();
    attrs.add(new Object[]{"ATTR_NAME", getAttributeName()});
    StringBuffer xml = new StringBuffer(XmlHelper.openElement(XML_ROOT, attrs));
    xml.append(buildConditionXml());
    xml.append(XmlHelper.closeElement(XML_ROOT));
    return xml.toString();
  }

  /**
   * The BaseParser result is cast, so XML that yields another type throws a ClassCastException.
   */
  public static IconProperties parseXml(InputStream xmlStream) throws DortanorIllegalParameterException {
    return (IconProperties)BaseParser.parseXml(xmlStream);
  }

  public static IconProperties parseXml(String xmlString) throws DortanorIllegalParameterException {
    return (IconProperties)BaseParser.parseXml(xmlString);
  }

}
