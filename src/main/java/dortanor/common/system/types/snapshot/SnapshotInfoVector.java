/*
 * Keeps an ordered list of SnapshotInfo records on top of BaseVector and converts the whole list
 * to and from a vector XML element. Typed wrappers narrow BaseVector's add, get, set and remove to
 * SnapshotInfo. Writing emits one snapshot element per record inside a vector element, optionally
 * sorted first. Parsing hands a fresh vector to CommonParser. createChild supplies a SnapshotInfo
 * for each snapshot element, and setChild appends the finished record.
 */
package dortanor.common.system.types.snapshot;

import dortanor.common.system.defines.SystemParameters;
import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.system.types.vectors.BaseVector;
import dortanor.common.utils.xml.CommonParser;
import dortanor.common.utils.xml.IParser;
import dortanor.common.utils.xml.XmlHelper;

import java.io.InputStream;
import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;

import org.apache.log4j.Category;
import org.xml.sax.Attributes;

public class SnapshotInfoVector extends BaseVector
implements Serializable, IParser {

	static Category cat = Category.getInstance(SnapshotInfoVector.class.getName());

	public SnapshotInfoVector() {
		super();
	}

	/**
	 * The overloads only narrow the parameter and return types; storage, indexing and equality
	 * checks come from BaseVector.
	 */
	public void add(SnapshotInfo element) {
		super.add(element);
	}

	public void addAll(SnapshotInfoVector elements) {
		super.addAll(elements);
	}

	public void add(int index, SnapshotInfo element) {
		super.add(index, element);
	}

	public SnapshotInfo set(int index, SnapshotInfo element) {
		return (SnapshotInfo)super.setBase(index, element);
	}

	public SnapshotInfo remove(int index) {
		return (SnapshotInfo)super.removeBase(index);
	}

	public boolean remove(SnapshotInfo element) {
		return super.removeBase(element);
	}

	public boolean contains(SnapshotInfo element) {
		return super.contains(element);
	}

	public int indexOf(SnapshotInfo element) {
		return super.indexOf(element);
	}
	public SnapshotInfo get(int index) {
		return (SnapshotInfo)super.getBase(index);
	}

	public void sort(Comparator comparator) {
		super.sort(comparator);
	}

	//
  //  XML representation
  //

  public  String       toXmlString() { return toXmlString(true); }
  public  String       toXmlString(boolean withEncoding) { return toXmlString(new StringBuffer(100), withEncoding).toString(); }
  public  StringBuffer toXmlString(StringBuffer xml, boolean withEncoding) { return toXmlString(xml, withEncoding, null); }
  /**
   * The declaration is written only when requested and the buffer is still empty, so a vector
   * appended into a non-empty buffer gets no second header.
   */
  public  StringBuffer toXmlString(StringBuffer xml, boolean withEncoding, Comparator comparator) {

    if (withEncoding && xml.length() == 0) {
      xml.append(XmlHelper.getEncoding(SystemParameters.XML_DEFAULT_ENCODING));
    }

    xml.append('<').append("vector");

    // An empty list serialises as a self-closing vector element with no children.
    if (isEmpty()) { xml.append("/>"); }
    else {
      xml.append('>');

      // Sorting happens before writing, on the list returned by valuesAsList, so the output order
      // follows the comparator rather than insertion order.
      if (comparator != null) { Collections.sort(super.valuesAsList(), comparator); }

      // Each record writes without its own declaration, since one header for the whole document is
      // enough.
      for (int i=0;i<size();i++) { get(i).toXmlString(xml, false, comparator); }

      xml.append("</").append("vector").append('>');
    }

    return xml;
  }

  public static SnapshotInfoVector parseXml(InputStream xmlStream, boolean isZipped) throws DortanorIllegalParameterException  { return (SnapshotInfoVector)CommonParser.parseXml(new SnapshotInfoVector(), xmlStream, isZipped); }
  public static SnapshotInfoVector parseXml(InputStream xmlStream) throws DortanorIllegalParameterException  { return (SnapshotInfoVector)CommonParser.parseXml(new SnapshotInfoVector(), xmlStream); }
  public static SnapshotInfoVector parseXml(String xmlString, boolean isZipped) throws DortanorIllegalParameterException  { return (SnapshotInfoVector)CommonParser.parseXml(new SnapshotInfoVector(), xmlString, isZipped); }
  /**
   * Treats the string as plain, not zipped, XML.
   */
  public static SnapshotInfoVector parseXml(String xmlString) throws DortanorIllegalParameterException  { return parseXml(xmlString, false); }

  // IParser implementation
  public IParser createChild(String elementName, Attributes attrs) throws DortanorIllegalParameterException {
    // Only snapshot elements get a parser; for any other name null is returned.
    IParser child = null;

    if (elementName.equals(SnapshotInfo.XML_ROOT)) {
      child = new SnapshotInfo();
    }

    return child;
  }
  public void    setChild(String childName, IParser child) throws DortanorIllegalParameterException {
  	// Children of any other type are dropped, so only parsed SnapshotInfo records reach the list,
  	// in document order.
  	if (child instanceof SnapshotInfo) { add((SnapshotInfo)child); }
  }

  /**
   * The vector element carries no attributes or text of its own.
   */
  public void    setValue(String elementName, String value) throws DortanorIllegalParameterException {}
  public void    setAttrs(Attributes attrs) throws DortanorIllegalParameterException {}
  public String  getRootElement() { return "vector"; }

}
