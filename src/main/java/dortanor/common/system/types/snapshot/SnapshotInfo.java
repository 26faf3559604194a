/*
 * Holds the record of one snapshot and converts it to and from XML. The record covers the id, view
 * name, owner, size, creation time, the PQL and view update times and checksums, and optional
 * description and note text. Writing produces one snapshot element: the nine scalar fields become
 * attributes, and a non-null description or note becomes a nested text element. Reading hands a
 * fresh instance to CommonParser as its IParser. setAttrs fills and checks the attributes, and
 * setValue stores the description and note text. Dates cross the XML boundary as strings converted
 * by DateParser in both directions.
 */
package dortanor.common.system.types.snapshot;

import dortanor.common.system.defines.SystemParameters;
import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.utils.parser.DateParser;
import dortanor.common.utils.xml.CommonParser;
import dortanor.common.utils.xml.IParser;
import dortanor.common.utils.xml.XmlHelper;

import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;

import org.xml.sax.Attributes;

/**
 * Serializable so records can be passed around whole; Comparable is implemented but gives no real
 * ordering.
 */
public class SnapshotInfo
implements IParser, Serializable, Comparable{

	private int id;
	private String viewName;
	private String description;
	private String note;
	private String owner;
	/**
	 * Written out through DateParser, and required on input like the other two dates.
	 */
	private Date createTime;
	/**
	 * Long, so a size above the int range still round-trips through Long.toString and
	 * Long.parseLong.
	 */
	private long size;
	private Date pqlUpdateTime;
	private long pqlCheckSum;
	private Date viewUpdateTime;
	private long viewCheckSum;

	public SnapshotInfo() {
		super();
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getViewName() {
		return viewName;
	}

	public void setViewName(String viewName) {
		this.viewName = viewName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public Date getPqlUpdateTime() {
		return pqlUpdateTime;
	}

	public void setPqlUpdateTime(Date pqlUpdateTime) {
		this.pqlUpdateTime = pqlUpdateTime;
	}

	public long getPqlCheckSum() {
		return pqlCheckSum;
	}

	public void setPqlCheckSum(long pqlCheckSum) {
		this.pqlCheckSum = pqlCheckSum;
	}

	public Date getViewUpdateTime() {
		return viewUpdateTime;
	}

	public void setViewUpdateTime(Date viewUpdateTime) {
		this.viewUpdateTime = viewUpdateTime;
	}

	public long getViewCheckSum() {
		return viewCheckSum;
	}

	public void setViewCheckSum(long viewCheckSum) {
		this.viewCheckSum = viewCheckSum;
	}

	public String toString() {
		return toXmlString();
	}

	/**
	 * Treats every pair of records as equal, so ordering by natural order gives no ranking; a
	 * caller needing one must pass a Comparator.
	 */
	public int compareTo(Object o)
	{
		return 0;
	}

	//
  //  XML representation
  //

  public  String       toXmlString() { return toXmlString(true); }
  public  String       toXmlString(boolean withEncoding) { return toXmlString(new StringBuffer(100), withEncoding).toString(); }
  public  StringBuffer toXmlString(StringBuffer xml, boolean withEncoding) { return toXmlString(xml, withEncoding, null); }
  /**
   * Every shorter overload ends here: toXmlString() passes withEncoding true, a new 100-character
   * buffer and a null comparator. The result is appended to the caller's buffer, so a vector can
   * write many records into one buffer.
   */
  public  StringBuffer toXmlString(StringBuffer xml, boolean withEncoding, Comparator comparator) {
    // The declaration is added whenever withEncoding is true, so a caller nesting this record must
    // pass false to avoid a second header.
    if (withEncoding) {
      xml.append(XmlHelper.getEncoding(SystemParameters.XML_DEFAULT_ENCODING));
    }

    // Each entry is a {name, value} pair; the list is sized for the nine attributes with room to
    // spare.
    ArrayList xmlAttrs = new ArrayList(15);
    xmlAttrs.add(new Object[]{XML_ID, Integer.toString(getId())});
    xmlAttrs.add(new Object[]{XML_VIEW, getViewName()});
    xmlAttrs.add(new Object[]{XML_OWNER, getOwner()});
    // The three date attributes are turned into strings by DateParser, the same class setAttrs
    // uses to read them back.
    xmlAttrs.add(new Object[]{XML_CREATE_TIME, DateParser.parse(getCreateTime())});
    xmlAttrs.add(new Object[]{XML_SIZE, Long.toString(getSize())});
    xmlAttrs.add(new Object[]{XML_PQL_UPDATE_TIME, DateParser.parse(getPqlUpdateTime())});
    xmlAttrs.add(new Object[]{XML_PQL_CHKSUM, Long.toString(getPqlCheckSum())});
    xmlAttrs.add(new Object[]{XML_VIEW_UPDATE_TIME, DateParser.parse(getViewUpdateTime())});
    xmlAttrs.add(new Object[]{XML_VIEW_CHKSUM, Long.toString(getViewCheckSum())});

    // Only the opening tag with attributes is written here; the text children follow before the
    // matching close.
    xml.append(XmlHelper.openElement(XML_ROOT, xmlAttrs));

    // A null description or note writes no element at all, while an empty string still writes one.
    if (getDescription() != null) {
      xml.append(XmlHelper.makeElement(XML_DESCRIPTION,getDescription()));
    }
    if (getNote() != null) {
      xml.append(XmlHelper.makeElement(XML_NOTE,getNote()));
    }

    return xml.append(XmlHelper.closeElement(XML_ROOT));
  }

  /**
   * Despite living on the single-record class, this overload reads a vector document and returns a
   * SnapshotInfoVector; the other two return one SnapshotInfo.
   */
  public static SnapshotInfoVector parseXml(InputStream xmlStream, boolean isZipped) throws DortanorIllegalParameterException  { return (SnapshotInfoVector)CommonParser.parseXml(new SnapshotInfoVector(), xmlStream, isZipped); }
  public static SnapshotInfo parseXml(InputStream xmlStream) throws DortanorIllegalParameterException  { return (SnapshotInfo)CommonParser.parseXml(new SnapshotInfo(), xmlStream); }
  public static SnapshotInfo parseXml(String xmlString, boolean isZipped) throws DortanorIllegalParameterException  { return (SnapshotInfo)CommonParser.parseXml(new SnapshotInfo(), xmlString, isZipped); }

  // IParser implementation
  public IParser createChild(String elementName, Attributes attrs) throws DortanorIllegalParameterException {
    // A snapshot element has no nested parser objects: description and note are plain text handled
    // by setValue.
    return null;
  }
  public void    setChild(String childName, IParser child) throws DortanorIllegalParameterException {}
  /**
   * Only description and note are stored; text under any other element name is silently ignored.
   */
  public void    setValue(String elementName, String value) throws DortanorIllegalParameterException {
    if (elementName.equals(XML_DESCRIPTION)) {
    	setDescription(value);
    } else if (elementName.equals(XML_NOTE)) {
    	setNote(value);
    }
  }
  /**
   * All nine attributes are mandatory. They are checked in a fixed order, and the first one
   * missing or empty raises DortanorIllegalParameterException naming it, leaving the fields before
   * it already set.
   */
  public void    setAttrs(Attributes attrs) throws DortanorIllegalParameterException {
    String val;

    val = attrs.getValue(XML_ID);
    if (val != null && !val.equals("")) {
    	// A non-numeric id such as "12a" throws NumberFormatException from Integer.parseInt rather
    	// than the declared exception; the size and checksum fields behave the same way.
    	setId(Integer.parseInt(val));
    } else {
      throw new DortanorIllegalParameterException("Snapshot ID is expected");
    }

	val = attrs.getValue(XML_VIEW);
    if (val != null && !val.equals("")) {
    	setViewName(val);
    } else {
      throw new DortanorIllegalParameterException("Snapshot view name is expected");
    }

    val = attrs.getValue(XML_OWNER);
    if (val != null && !val.equals("")) {
    	setOwner(val);
    } else {
      throw new DortanorIllegalParameterException("Snapshot owner is expected");
    }

    // The string must be in a form DateParser accepts, matching what toXmlString writes.
    val = attrs.getValue(XML_CREATE_TIME);
    if (val != null && !val.equals("")) {
    	setCreateTime(DateParser.parse(val));
    } else {
      throw new DortanorIllegalParameterException("Snapshot create time is expected");
    }

    val = attrs.getValue(XML_SIZE);
    if (val != null && !val.equals("")) {
    	setSize(Long.parseLong(val));
    } else {
      throw new DortanorIllegalParameterException("Snapshot size is expected");
    }

    val = attrs.getValue(XML_PQL_UPDATE_TIME);
    if (val != null && !val.equals("")) {
    	setPqlUpdateTime(DateParser.parse(val));
    } else {
      throw new DortanorIllegalParameterException("PQL update time is expected");
    }

    val = attrs.getValue(XML_PQL_CHKSUM);
    if (val != null && !val.equals("")) {
    	setPqlCheckSum(Long.parseLong(val));
    } else {
      throw new DortanorIllegalParameterException("PQL checksum is expected");
    }

    val = attrs.getValue(XML_VIEW_UPDATE_TIME);
    if (val != null && !val.equals("")) {
    	setViewUpdateTime(DateParser.parse(val));
    } else {
      throw new DortanorIllegalParameterException("View update time is expected");
    }

    val = attrs.getValue(XML_VIEW_CHKSUM);
    if (val != null && !val.equals("")) {
    	setViewCheckSum(Long.parseLong(val));
    } else {
      throw new DortanorIllegalParameterException("View checksum is expected");
    }
  }
  /**
   * Must match the name written by toXmlString, so parsed documents find the record's element.
   */
  public String getRootElement() { return XML_ROOT; }

  public final static String XML_ROOT = "snapshot";
  /**
   * Attribute and child element names shared by writing and reading; renaming one breaks parsing
   * of XML already written.
   */
  protected final static String XML_ID = "id",
                             XML_VIEW = "view",
                             XML_DESCRIPTION = "description",
                             XML_NOTE = "note",
                             XML_OWNER = "owner",
                             XML_CREATE_TIME = "createTime",
                             XML_SIZE = "size",
                             XML_PQL_UPDATE_TIME = "pqlUpdateTime",
                             XML_PQL_CHKSUM = "pqlCheckSum",
                             XML_VIEW_UPDATE_TIME = "viewUpdateTime",
                             XML_VIEW_CHKSUM = "viewCheckSum"
                             ;

}
