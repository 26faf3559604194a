/*
 * Parses UTF-8 XML, optionally zipped, into a tree rooted at a caller-supplied IParser, using
 * CommonHandler. The string overloads unzip or encode the text themselves and call the stream
 * overload with isZipped false; the stream overload sets up the reader and handles errors. A null
 * root after parsing is treated as failure and the handler's recorded error is thrown, and any
 * other exception is logged and wrapped in DortanorIllegalParameterException.
 */
package dortanor.common.utils.xml;

import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.utils.zip.Zipper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.apache.log4j.Category;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class CommonParser {

	/**
	 * Registered under BaseParser's class name, so this class's messages appear in that category.
	 */
	static Category cat = Category.getInstance(BaseParser.class.getName());

	private static final String XML_DRIVER = "org.apache.crimson.parser.XMLReaderImpl";

	public CommonParser() {
	}

	public static Object parseXml(IParser rootInst, InputStream xmlStream, boolean isZipped) throws DortanorIllegalParameterException {
		try {
			if (isZipped) {
				byte[] bytes = Zipper.unzip(xmlStream);
				xmlStream = new ByteArrayInputStream(bytes);
			}
			// get the vendor specific parser
			XMLReader xmlReader = (XMLReader) Class.forName(XML_DRIVER).newInstance();
			// Shares BaseParser's resolver, so external entities resolve to empty content here
			// too.
			xmlReader.setEntityResolver(BaseParser.NO_EXTERNAL_ENTITIES);

			// The handler fills rootInst in place, so the caller's instance is changed by the
			// parse.
			CommonHandler handler = new CommonHandler(rootInst);

			// set the ContentHandler
			xmlReader.setContentHandler(handler);
			// DefaultHandler's fatalError throws, so malformed XML ends the parse and is wrapped
			// below.
			xmlReader.setErrorHandler(handler);

			// parse the file
			xmlReader.parse(new InputSource(new InputStreamReader(xmlStream, "UTF-8")));

			Object root = handler.getRootObject();
			// After a recorded error the handler has cleared its current node, so the error itself
			// is thrown here.
			if (root == null) {
				throw handler.getError();
			}

			return root;
		} catch (DortanorIllegalParameterException ex) {
			throw ex;
		} catch (Exception ex) {
			cat.error("Failed to parse XML", ex);
			throw new DortanorIllegalParameterException(ex);
		}
	}

	public static Object parseXml(IParser rootInst, InputStream xmlStream) throws DortanorIllegalParameterException {
		return parseXml(rootInst, xmlStream, false);
	}

	/**
	 * Either branch yields raw XML bytes, so the stream overload is always called with isZipped
	 * false.
	 */
	public static Object parseXml(IParser rootInst, String xmlString, boolean isZipped) throws DortanorIllegalParameterException {
		InputStream is = null;
		if (isZipped) {
			try {
				byte[] bytes = Zipper.unzip(xmlString);
				is = new ByteArrayInputStream(bytes);
			} catch (IOException ex) {
				throw new DortanorIllegalParameterException(ex);
			}
		} else {
			try {
				is = new ByteArrayInputStream(xmlString.getBytes("UTF-8"));
			} catch (UnsupportedEncodingException ex) {
				throw new DortanorIllegalParameterException(ex);
			}
		}
		return CommonParser.parseXml(rootInst, is, false);
	}

	public static Object parseXml(IParser rootInst, String xmlString) throws DortanorIllegalParameterException {
		return parseXml(rootInst, xmlString, false);
	}
}
