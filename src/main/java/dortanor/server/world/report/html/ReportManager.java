/*
 * Turns tabular report data into an HTML string. The first row of titles and the report definition
 * are turned into report groups. Every later row is then written by those groups into a JDOM XML
 * tree, and that tree is transformed through JAXP with a stylesheet loaded from the classpath.
 * Header and footer templates can also be read from the classpath, optionally keeping just the
 * text between their body tags. All members are static; the string constants name the XML, XSL and
 * HTML elements and the resource paths.
 */
package dortanor.server.world.report.html;

import dortanor.common.system.exceptions.DortanorDataException;
import dortanor.common.system.types.reporting.ReportDefinition;
import dortanor.common.system.types.vectors.StringVector;
import dortanor.common.utils.parser.XmlHelper;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;

import org.apache.log4j.Category;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.transform.JDOMSource;

public class ReportManager {
	
	static Category cat = Category.getInstance(ReportManager.class.getName());  // logging category
		
	/** list delimiter */
	public static String DELIMITER="#";
	
	/** .xsl file name */
	public static String REPORT_XSL_FILE_REPORT_STYLE =  "_xsl/report-style.xsl"; 
	public static String REPORT_XSL_CLASS_REPORT =  "_xsl/classReportNW.xsl"; 
	
	public static String REPORT_GIF = "reporttitle.gif";
	public static String REPORT_GIF_EFRON =  "http://localhost:7001/dortanor/images/masterhead-effron.gif";
	public static String REPORT_GIF_DORTANOR = "http://localhost:7001/dortanor/images/DortanorLogo.gif";
	/**
	 * Classpath paths of the header and footer templates, in the form getHeaderFooter expects.
	 */
	public static String REPORT_HEADER_FILE_NAME = "report_templates/header.html";
	public static String REPORT_FOOTER_FILE_NAME = "report_templates/footer.html";
	
	/** general HTML and XSL constants */
	public static String HTML_TD = "td";
	public static String HTML_TR = "tr";
	public static String HTML_TH = "th";
	public static String HTML = "html";
	public static String HTML_BODY = "body";
	public static String HTML_BREAK = "br";
	public static String HTML_IMAGE = "img";
	public static String HTML_IMAGE_SRC = "src";
	public static String HTML_HEADING_1 = "h1";
	public static String HTML_HEADING_2 = "h2";	
	public static String HTML_TABLE = "table";
	public static String HTML_BORDER = "border";
	public static String HTML_FRAME = "frame";
	public static String HTML_ROWSPAN = "rowspan";
	public static String HTML_BGCOLOR = "bgcolor";
	public static String XSL_APPLY_TEMPLATES = "apply-templates";
	public static String XSL_STYLESHEET = "stylesheet";
	public static String XSL_NAMESPACE = "http://www.w3.org/1999/XSL/Transform";
	public static String XSL_VERSION = "version";
	public static String XSL_PREFIX = "xsl";
	public static String XSL_TEMPLATE = "template";
	public static String XSL_FUNCTION_IDENT = "funcIdent";
	public static String XSL_FUNCTION_PUT_TITLE = "puttitle";
	public static String XSL_FUNCTION_SPAN = "putspan";
	public static String XSL_PARAM_NODE = "parampqlnode";
	public static String XSL_PARAM_TITLE = "paramtitle";
	public static String XSL_PARAM_SPAN = "paramspan";
	public static String XSL_PARAM_DATA = "paramdata";
	public static String XSL_PARAM_COLOR = "paramcolor";
	public static String XSL_ATTR_NAME = "name";
	public static String XSL_ATTR_TEST = "test";
	public static String XSL_PARAM = "param";
	public static String XSL_IF = "if";
	public static String XSL_CALL_TEMPLATE = "call-template";
	public static String XSL_WITH_PARAM = "with-param";
	public static String XSL_VALUE_OF = "value-of";
	public static String XSL_SELECT = "select";
	public static String XSL_ATTRIBUTE = "attribute";
	public static final String XSL_MATCH = "match";
	public static final String XSL_FOR_EACH = "for-each";
	public static final String XSL_CURRENT = ".";
	
	/** Textual tags and attribute names */
	public static final String OBJECT = "obj";
	public static final String ATTRIBUTE = "attr";
	public static final String PQLNODE = "node";
	public static final String IDENT = "ident";
	public static final String TITLE = "title";
	public static final String ATTR_SPAN = "span";
	public static final String ATTR_COLOR = "color";
	/**
	 * ROOT, ALL_DATA, REPORT_TITLE and REPORT_SUBTITLE are the names getXmlData gives the root
	 * element, its data child and the root's two title attributes.
	 */
	public static final String ROOT = "root";
	public static final String ALL_DATA = "alldata";
	
	public static final String TABLE_TITLE = "tabletitle";
	public static final String SUB_TITLE = "subtitle";
	public static final String ATTR_NAME = "attrname";
	public static final String ATTR_VALUE = "attrvalue";
	public static final String HOST_DATA = "hostdata";
	public static final String ALL_ATTRIBUTES = "allatributes";
	public static final String ROW = "row";
	public static final String CHILDS = "childs";
	public static final String CREATION_DATE = "creationdate";
	public static final String REPORT_TITLE = "reporttitle";
	public static final String REPORT_SUBTITLE = "reportsubtitle";

	
	public static final String MY_SAPCE_DATA = ".";
	

	/** 
	 * main method called to create the html result.
	 * 
	 * 	 
	 * Data : String[0]  - titles
	 * Data : String[1] - values for the first object/host ... on number of attributes
	 * Data : String[2] - values for the second object/host ... on number of attributes.
	 * */
	public static String getHtml(StringVector[] Data,ReportDefinition reportDef) throws DortanorDataException {

		if (cat.isDebugEnabled())
			cat.debug("in getHtml ... ");
		
		// get names 
		StringVector title = Data[0];

		// Row 0 of Data holds the column titles, so Data must contain at least that row; the
		// groups are built from these titles together with the definition.
		ReportGroupDefVec [] v = ReportGroupDef.createReportGroups(title,reportDef);
		StringVector realAttrNames = reportDef.getAttributeNames();
		// The attribute names come from the definition, not from the title row, and are handed to
		// every group as it writes a row.
		Document xmldata = getXmlData(Data,v,realAttrNames,reportDef);
		if (cat.isDebugEnabled())
			cat.debug("got xml");
		// get the xslt data 	
		Document xslData = getXslData(REPORT_XSL_FILE_REPORT_STYLE);
		if (cat.isDebugEnabled())
			cat.debug("got xsl");
		
		// finalRes is only returned after a successful transform, because any exception in the try
		// block is logged and rethrown as DortanorDataException, so this method does not return
		// null.
		String finalRes = null;
		try{
		  // A factory and transformer are built on each call from the JDOM stylesheet tree, so the
		  // stylesheet is compiled again for every report.
		  TransformerFactory tFactory = TransformerFactory.newInstance();
	      Transformer transformer = tFactory.newTransformer(new JDOMSource(xslData));
	      // output the transformed document
	      ByteArrayOutputStream oo = new ByteArrayOutputStream();
	      transformer.transform(new JDOMSource(xmldata),new StreamResult(oo));
		
			// toString decodes the output bytes with the platform default charset.
			finalRes = oo.toString();
			if (cat.isDebugEnabled())
				cat.debug("after conversion .. ");
		}
		catch (Exception e){
			// The original exception reaches only the log; the thrown DortanorDataException
			// carries a fixed message and not the cause.
			cat.error(" error in getting the HTML ",e);
			throw new DortanorDataException("XSLT Trandformation failed");
		}
		return finalRes;
	}
	
	
	
	
	
	
	/**
	 * Builds a root element with report title and subtitle attributes and an alldata child that
	 * the groups fill row by row. It then has every group finish its spans before wrapping root in
	 * a Document.
	 */
	private static Document getXmlData(StringVector[] Data, ReportGroupDefVec[] groups,StringVector realAttrNames,ReportDefinition repDefinition) {

		Element root = new Element(ROOT);
		Element allData = new Element(ALL_DATA);
		root.addContent(allData);
		// set titles .. 
		root.setAttribute(REPORT_TITLE,repDefinition.getPresentationTitle());
		String subtitle = repDefinition.getPresentationSubTitle();
		if(subtitle == null)
			subtitle = " ";
		root.setAttribute(REPORT_SUBTITLE,subtitle);
		
		
		// get all pql nodes 
		// associate each with the ReportGroupDefVec.
		Hashtable allGroups = new Hashtable();
		for (int j = 0 ; j < groups.length;j++){
			int pqlnode = groups[j].getfirstPqlNodeNumber();
			allGroups.put(new Integer(pqlnode),groups[j]);
			
		}
		
		
		// lastPql carries across all rows and groups, starting at -1; prevUnit is reset to true at
		// the start of each row and then passed from group to group within that row.
		int lastPql =-1;
		boolean prevUnit = true;
		// Starts at 1 because row 0 is the title row; when Data has only the title row, no data
		// elements are added.
		for ( int oo =1; oo < Data.length  ; oo++){
			// for each line ...
			StringVector curdata = Data[oo];
			prevUnit = true;
			for (int h = 0 ;h < groups.length;h++){
				ReportGroupDefVec ss = groups[h];
				
				// The returned Vector holds an Integer at index 0 and a Boolean at index 1, and
				// both feed the next group's call. For example, group 0 returning (3, false) makes
				// group 1 receive lastPql 3 and prevUnit false.
				Vector v = ss.addXmlElements(allData,curdata,lastPql,allGroups,prevUnit,realAttrNames);
				
				lastPql = ((Integer)v.get(0)).intValue();
				prevUnit =  ((Boolean)v.get(1)).booleanValue();
			}
		}

		// each group should make good at sub title ...
		for (int h = 0 ;h < groups.length;h++){
			ReportGroupDefVec ss = groups[h];
			// finishSpan runs once per group, in group order, only after all rows have been
			// written.
			ss.finishSpan();
		}

		Document res = new Document(root);

		if (cat.isDebugEnabled())
			cat.debug("xml:: " + XmlHelper.toXmlString(root));
		return res;
	}
	
	/** get the xsl data */
	public static Document getXslData(String xslName){
		// Returns null when the resource cannot be opened or parsed; that failure is logged only
		// at debug level, so a caller sees nothing but the null.
		Document doc = null;
		try{
		    InputStream in = ReportManager.class.getClassLoader().getResourceAsStream(xslName);
		    SAXBuilder builder = new SAXBuilder();
		    doc = builder.build(in);
		}
		catch(Exception e){
			if (cat.isDebugEnabled())
				cat.debug("getXslData  loading " + REPORT_XSL_FILE_REPORT_STYLE,e);
		}
		return doc;
	}	
	
	/**
	 * Reads a classpath text resource line by line and joins the lines with their line breaks
	 * removed, so "a\nb" becomes "ab". When withPharse is true, only the text between the first
	 * <body> and the last </body> is returned.
	 */
	public static String getHeaderFooter(String fileName, boolean withPharse){
		StringBuffer s = new StringBuffer();
		try{
			    InputStream in = ReportManager.class.getClassLoader().getResourceAsStream(fileName);
			    BufferedReader d = new BufferedReader(new InputStreamReader(in));
			    String line;
			    	while ( (line=d.readLine())!= null )
			    		s.append(line);		    
		}
		catch(Exception ex){
			cat.fatal("getHeaderFooter failed  : didnt find : " + fileName);
			if(cat.isDebugEnabled())
				cat.debug("getHeaderFooter failed :  ", ex);
			// Any failure while reading, including a missing resource, yields an empty string
			// rather than an exception.
			return "";
		}
		String res = s.toString();
		if (withPharse)
			res = parseHeaderFooter(s.toString());    
		return res; 
	}
	/**
	 * Expects both tags to be present. For example, "<html><body>X</body></html>" gives a start of
	 * 6+6=12 and an end of 13, returning "X". The search is case-sensitive, and a missing </body>
	 * makes lastIndexOf return -1, so substring throws.
	 */
	private static String parseHeaderFooter(String html){
		String start = "<body>";
		String end = "</body>"; 
		
		int indx1 = html.indexOf(start) +start.length();
		int indx2 = html.lastIndexOf(end);
		String res = html.substring(indx1,indx2);
		return res;
	}
	
	/**
	 * Prints the body content of the header.html resource found at the classpath root.
	 */
	public static void main(String[] args){
		System.out.println(" result is " );
		System.out.println("" + getHeaderFooter("header.html",true));
	
		
	}
}
