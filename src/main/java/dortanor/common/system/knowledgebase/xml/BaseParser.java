/*
 * Parses knowledge-base XML from a stream or a string, optionally zip-compressed, into the root
 * object CommonHandler builds. All public overloads lead to the private parseXml, which unzips if
 * asked, creates a SAX reader by class name, blocks external entities and runs the handler.
 * Failures reach the caller as DortanorIllegalParameterException.
 */
package dortanor.common.system.knowledgebase.xml;

import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.system.knowledgebase.xml.parsers.CommonHandler;
import dortanor.common.utils.zip.Zipper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;

import org.apache.log4j.Category;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class BaseParser {
	static Category cat = Category.getInstance(BaseParser.class.getName());
	/**
	 * Instantiated by name on every parse; if the class is missing at runtime, the failure is
	 * logged and wrapped like any parse error.
	 */
	private static final String XML_DRIVER = "org.apache.crimson.parser.XMLReaderImpl";
	public static Object parseXml(InputStream xmlStream, boolean isZipped) throws DortanorIllegalParameterException {
		return parseXml(xmlStream, isZipped, null);
	}

	/**
	 * When xmlChars is non-null it is parsed and xmlStream is ignored; the Reader path is used
	 * only for strings that are not zipped.
	 */
	private static Object parseXml(InputStream xmlStream, boolean isZipped, Reader xmlChars) throws DortanorIllegalParameterException {
		try {
			if (isZipped) {
				byte[] b = Zipper.unzip(xmlStream);
				xmlStream = new ByteArrayInputStream(b);
			}
			// Create reader
			XMLReader xmlReader = (XMLReader) Class.forName(XML_DRIVER).newInstance();
			// Never resolve external entities
			xmlReader.setEntityResolver(new EntityResolver() {
				// Returns an empty source for every external entity or DTD, so documents never
				// pull in files or network resources.
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			// Create and initialize an handler
			CommonHandler handler = new CommonHandler();
			xmlReader.setContentHandler(handler);
			xmlReader.setErrorHandler(handler);
			// Parse stream
			xmlReader.parse(xmlChars != null ? new InputSource(xmlChars) : new InputSource(xmlStream));
			Object root = handler.getRootObject();
			// A null root means the handler recorded an error, which is thrown instead of
			// returning null.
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

	public static Object parseXml(InputStream xmlStream) throws DortanorIllegalParameterException {
		return parseXml(xmlStream, false);
	}

	public static Object parseXml(String xmlString, boolean isZipped) throws DortanorIllegalParameterException {
		InputStream is = null;
		if (isZipped) {
			try {
				byte[] b = Zipper.unzip(xmlString);
				is = new ByteArrayInputStream(b);
			} catch (IOException ex) {
				throw new DortanorIllegalParameterException(ex);
			}
		} else {
			return parseXml(null, false, new StringReader(xmlString));
		}
		// false because the bytes were unzipped above; passing true would unzip them a second
		// time.
		return parseXml(is, false);
	}

	public static Object parseXml(String xmlString) throws DortanorIllegalParameterException {
		return parseXml(xmlString, false);
	}
}
