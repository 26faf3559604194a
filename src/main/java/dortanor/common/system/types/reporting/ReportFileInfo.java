package dortanor.common.system.types.reporting;

import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.utils.parser.DateParser;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

/**
 * Representation of a file that contains a report.
 */
public class ReportFileInfo implements Serializable {
	private int id;
	private String reportName;
	/**
	 * Defaults to 10 for a new instance; from XML it changes only when a bunumber element is
	 * present.
	 */
	private int buNumber = 10;
	private String owner;
	private Date createTime;
	
	private static final String XML_ELEMENT_VECTOR 	= "vector";
	private static final String XML_ELEMENT_INFO 	= "info";
	private static final String XML_ATTR_INFO_ID 	= "id";
	private static final String XML_ATTR_INFO_NAME 	= "name";
	private static final String XML_ELEMENT_OWNER 	= "owner";
	private static final String XML_ELEMENT_CTREATE_TIME = "time";
	private static final String XML_ELEMENT_BU_NUMBER = "bunumber";
	
	
	/**
	 * Constructor for ReportFileInfo.
	 */
	public ReportFileInfo() {
	}
	/**
	 * Constructor for ReportFileInfo from a XML element.
	 * @param  root
	 */
	private ReportFileInfo(Element root) throws DortanorIllegalParameterException {
		// Any failure here, such as a non-numeric id or bunumber or an unparsable time, is
		// rethrown as DortanorIllegalParameterException, so one bad entry fails the whole parse.
		try {
			Attribute attr;
			
			// Absent attributes and children leave the field at its default, so id stays 0 and the
			// name, owner and time stay null.
			attr = root.getAttribute(XML_ATTR_INFO_ID);
			if (attr != null) {
				setId(attr.getIntValue());
			}
			
			attr = root.getAttribute(XML_ATTR_INFO_NAME);
			if (attr != null) {
				setReportName(attr.getValue());
			}
			
			Element element = root.getChild(XML_ELEMENT_OWNER);
			if (element != null)
				setOwner(element.getTextTrim());
				
			element = root.getChild(XML_ELEMENT_BU_NUMBER);
			if (element != null) {
				setBuNumber(Integer.parseInt(element.getTextTrim()));
			}
			
			element = root.getChild(XML_ELEMENT_CTREATE_TIME);
			if (element != null)
				setCreateTime(DateParser.parse(element.getTextTrim()));
		}
		catch(Exception ex){ throw new DortanorIllegalParameterException(ex); }
	}
	/**
	 * Get the Report ID.
	 * @return  int 
	 */
	public int getId() {
		return id;
	}
	/**
	 * Set the Report ID.
	 * @param  id
	 */
	public void setId(int id) {
		this.id = id;
	}
	/**
	 * Get the Report Name.
	 * @return  String 
	 */
	public String getReportName() {
		return reportName;
	}
	/**
	 * Set the Report Name.
	 * @param  reportName
	 */
	public void setReportName(String reportName) {
		this.reportName = reportName;
	}
	
	/**
	 * @return the BU number
	 */
	public int getBuNumber() {
		return buNumber;
	}

	/**
	 * @param buNumber
	 */
	public void setBuNumber(int buNumber) {
		this.buNumber = buNumber;
	}
	/**
	 * Get the Report Owner.
	 * @return  String 
	 */
	public String getOwner() {
		return owner;
	}
	/**
	 * Set the Report Owner.
	 * @param  owner
	 */
	public void setOwner(String owner) {
		this.owner = owner;
	}
	/**
	 * Get the Report CreateTime.
	 * @return  Date 
	 */
	public Date getCreateTime() {
		return createTime;
	}
	/**
	 * Set the Report CreateTime.
	 * @param  createTime
	 */
	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}
	/**
	 * Get the String representation of the Report info.
	 * @return  String 
	 */
	public String toString() {
		return new StringBuffer("Report: ").append(getReportName()).append("(").append(getId()).append(") was saved by").append(getOwner()).toString();
	}

	
	/**
	 * Get the Report info as Element.
	 * @return  org.jdom.Element 
	 */
	private Element toXml() {
		Element root = new Element(XML_ELEMENT_INFO);
		
		// An id of 0 or below is not written, and reading it back leaves id at 0, so negative ids
		// do not survive a round trip.
		if ( getId() > 0) {
			root.setAttribute(XML_ATTR_INFO_ID, String.valueOf(getId()));
		}
		
		if ( getReportName() != null) {
				root.setAttribute(XML_ATTR_INFO_NAME, getReportName());
		}
				
		if ( getOwner() != null) {
			Element element = new Element(XML_ELEMENT_OWNER);
			element.setText(getOwner());
			root.addContent(element);
		}
		
		// Written always, unlike the optional fields, so the default 10 is emitted explicitly and
		// reads back unchanged.
		Element element = new Element(XML_ELEMENT_BU_NUMBER);
		element.setText(String.valueOf(getBuNumber()));
		root.addContent(element);
		
		
		if ( getCreateTime() != null) {
			element = new Element(XML_ELEMENT_CTREATE_TIME);
			// Formatted with the same DateParser used for reading in the constructor, so the
			// written time parses back.
			element.setText(DateParser.parse(getCreateTime()));
			root.addContent(element);
		}
		
		return root;
	}
	
	/**
	 * Parses the report infos contained in the xml string.
	 * @param  xmlString
	 * @return java.util.Collection 
	 */
	public static Collection xmlToCollection(String xmlString) throws DortanorIllegalParameterException {
		// Uses the platform default charset, so the XML declaration's encoding must match it for
		// non-ASCII names to parse correctly.
		return xmlToCollection(new ByteArrayInputStream(xmlString.getBytes()));
	}
	
	public static Collection xmlToCollection(InputStream xmlStream) throws DortanorIllegalParameterException {
		List list = getElementList(xmlStream);
		ArrayList infoList;
		
		// An input with no info children yields an empty list, never null.
		if (!list.isEmpty()) {
			infoList = new ArrayList(list.size());
			Iterator iter = list.iterator();
			while ( iter.hasNext()==true ) {
				// The list holds info elements in document order, so the result keeps that order.
				infoList.add(new ReportFileInfo((Element)iter.next()));
			}
		}
		else {
			infoList = new ArrayList(0);
		}
		
		return infoList;
	}
	
	/**
	 * Parses the report infos contained in the xml string.
	 * @param  xmlString
	 * @return ReportFileInfo[] 
	 */
	public static ReportFileInfo[] xmlToArray(String xmlString) throws DortanorIllegalParameterException {
		return xmlToArray(new ByteArrayInputStream(xmlString.getBytes()));
	}
	
	public static ReportFileInfo[] xmlToArray(InputStream xmlStream) throws DortanorIllegalParameterException {
		// Empty input gives a zero-length array.
		return (ReportFileInfo[])xmlToCollection(xmlStream).toArray(new ReportFileInfo[0]);
	}
	
	public static String collectionToXmlString(Collection coll) {
		// Throws ClassCastException if the collection holds anything other than ReportFileInfo,
		// and NullPointerException in arrayToXmlString on a null entry.
		return arrayToXmlString((ReportFileInfo[])coll.toArray(new ReportFileInfo[coll.size()]));
	}
	
	
	/**
	 * Writes the report infos as an xml string.
	 * @param  arr
	 * @return String 
	 */
	public static String arrayToXmlString(ReportFileInfo[] arr) {
		Element root = new Element(XML_ELEMENT_VECTOR);
		
		// Each entry becomes one info child of a vector root, the shape getElementList reads back.
		for(int i=0;i<arr.length;++i)
			root.addContent(arr[i].toXml());
			
		return new XMLOutputter().outputString(root);
	}
	/**
	 * Get the list of elements according to the xml stream.
	 * @param  xmlStream
	 * @return java.util.List 
	 */
	private static List getElementList(InputStream xmlStream) throws DortanorIllegalParameterException {
		try {
            SAXBuilder builder = new SAXBuilder();
            // external entities are not resolved
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            Document doc = builder.build(xmlStream);
            Element root = doc.getRootElement();
            // Only direct info children of the root are returned; the root's own name is not
            // checked.
            return root.getChildren(XML_ELEMENT_INFO);
		}
		catch(Exception ex){
			throw new DortanorIllegalParameterException(ex);
		}
	}
	
}
