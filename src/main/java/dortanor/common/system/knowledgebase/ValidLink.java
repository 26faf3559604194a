package dortanor.common.system.knowledgebase;

import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.system.knowledgebase.xml.BaseParser;
import dortanor.common.utils.xml.XmlHelper;

import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * Identifies a permitted link as a link class name plus its first and second end class names; two
 * instances are equal only when all three names match.
 */
public class ValidLink implements Serializable
{
  private String _link;
  private String _endOne;
  private String _endTwo;
  
  /** Default Constructor */
  protected ValidLink()
  {
  }

  /**
   * Constructor
   * 
   * @param link
   *            the name of link class
   * @param endOne
   *            - the name of the first end class
   * @param endTwo
   *            - the name of the second end class
   */
  public ValidLink(String link, String endOne, String endTwo)
  {
    setLink(link);
    setEndOne(endOne);
    setEndTwo(endTwo);
  }

  /**
   * Returns the name of the link class.
   * 
   * @return the name of the link class.
   */
  public String getLink()
  {
    return _link;
  }

  /**
   * Setter for link name
   * 
   * @param link -
   *            the name of link
   */
  protected void setLink(String link)
  {
    _link = link;
  }

  /**
   * Returns the name of the first end class.
   * 
   * @return the name of the first end class.
   */
  public String getEndOne()
  {
    return _endOne;
  }

  /**
   * Setter for the First end name
   * 
   * @param endOne
   *            - the name of the first end
   */
  protected void setEndOne(String endOne)
  {
    _endOne = endOne;
  }

  /**
   * Returns the name of the second end class.
   * 
   * @return the name of the second end class.
   */
  public String getEndTwo()
  {
    return _endTwo;
  }

  /**
   * Setter for the Second end name
   * 
   * @param endTwo
   *            - the name of the Second end
   */
  protected void setEndTwo(String endTwo)
  {
    _endTwo = endTwo;
  }

  public int hashCode()
  {
    // Needs all three names non-null. The multipliers make the ends count by position, so swapping
    // endOne and endTwo usually changes the hash.
    return getLink().hashCode() ^ (getEndOne().hashCode() * 2)
        ^ (getEndTwo().hashCode() * 4);
  }

  public boolean equals(Object another)
  {
    // Casts without an instanceof check, so comparing with any other type throws
    // ClassCastException instead of returning false.
    return equals((ValidLink) another);
  }

  public boolean equals(ValidLink another)
  {
    // Direction matters: a link from A to B is not equal to the same link class from B to A.
    return getLink().equals(another.getLink())
        && getEndOne().equals(another.getEndOne())
        && getEndTwo().equals(another.getEndTwo());
  }

  public String toString()
  {
    // Renders as "[link: endOne->endTwo]", for example "[L: A->B]".
    return new StringBuffer().append("[").append(getLink()).append(": ")
        .append(getEndOne()).append("->").append(getEndTwo()).append("]")
        .toString();
  }

  public String toXmlString()
  {
    ArrayList attrs = new ArrayList();
    attrs.add(new Object[] { XML_LINK, getLink() });
    attrs.add(new Object[] { XML_ENDONE, getEndOne() });
    attrs.add(new Object[] { XML_ENDTWO, getEndTwo() });
    // The three names are written as attributes of an empty VALIDLINK element with no child
    // content.
    return XmlHelper.makeElement(XML_ROOT, null, attrs);
  }

  public static ValidLink parseXml(InputStream xmlStream, boolean isZipped)
      throws DortanorIllegalParameterException
  {
    // The cast assumes the parsed root is a VALIDLINK element; any other root type throws
    // ClassCastException.
    return (ValidLink) BaseParser.parseXml(xmlStream, isZipped);
  }

  public static ValidLink parseXml(InputStream xmlStream)
      throws DortanorIllegalParameterException
  {
    return (ValidLink) BaseParser.parseXml(xmlStream);
  }

  public static ValidLink parseXml(String xmlString, boolean isZipped)
      throws DortanorIllegalParameterException
  {
    return (ValidLink) BaseParser.parseXml(xmlString, isZipped);
  }

  public static ValidLink parseXml(String xmlString)
      throws DortanorIllegalParameterException
  {
    return (ValidLink) BaseParser.parseXml(xmlString);
  }

  /** XML CONSTANTS: */
  public static final String XML_ROOT = "VALIDLINK";

  protected static final String XML_LINK = "LINK";

  protected static final String XML_ENDONE = "END1";

  protected static final String XML_ENDTWO = "END2";
}
