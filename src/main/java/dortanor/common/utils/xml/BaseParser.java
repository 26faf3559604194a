/*
 * Builds a SAX reader by class name, attaches a handler and parses UTF-8 XML, optionally unzipping
 * it first. The general overloads funnel through parseXml(InputSource) with a new BaseHandler and
 * return its root holder, while the vector overloads take a VectorHandler and return the vector it
 * built. Each overload blocks external entities through NO_EXTERNAL_ENTITIES.
 */
package dortanor.common.utils.xml;

import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.system.types.vectors.BaseVector;
import dortanor.common.system.types.vectors.CmdbIdsVector;
import dortanor.common.system.types.vectors.StringVector;
import dortanor.common.utils.zip.Zipper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;

import org.xml.sax.ContentHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Static entry points that parse object-state XML into the structures built by BaseHandler. Every
 * failure is reported as DortanorIllegalParameterException.
 */
public class BaseParser {

	/**
	 * Loaded reflectively on each parse, so the class must be on the classpath at run time; when
	 * it is missing, the ClassNotFoundException is wrapped like any other failure.
	 */
	private static final String XML_DRIVER = "org.apache.crimson.parser.XMLReaderImpl";

	// Resolves every external entity to empty content so no external resources are read
	static final EntityResolver NO_EXTERNAL_ENTITIES = new EntityResolver() {
		// Returning an empty source instead of null keeps the reader from opening the entity's
		// system identifier.
		public InputSource resolveEntity(String publicId, String systemId) {
			return new InputSource(new StringReader(""));
		}
	};

	public BaseParser() {
	}

	/**
	 * A fresh reader and handler are made on each call, so no parse state is shared between calls.
	 */
	public static Object parseXml(InputSource source) throws DortanorIllegalParameterException {
		try {

			// get the vendor specific parser
			XMLReader xmlReader = (XMLReader) Class.forName(XML_DRIVER).newInstance();
			xmlReader.setEntityResolver(NO_EXTERNAL_ENTITIES);

			BaseHandler handler = new BaseHandler();

			// set the ContentHandler
			xmlReader.setContentHandler(handler);
			// The handler is also the error handler; DefaultHandler's fatalError throws, so
			// malformed XML ends the parse with a SAXParseException that is wrapped below.
			xmlReader.setErrorHandler(handler);

			// parse the file
			xmlReader.parse(source);

			// A null root is treated as failure and the handler's recorded error is thrown; the
			// catches pass a DortanorIllegalParameterException through unchanged and wrap anything
			// else.
			Object root = handler.getRootObject();
			if (root == null) {
				throw handler.getError();
			}

			return root;
		} catch (DortanorIllegalParameterException ex) {
			throw ex;
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new DortanorIllegalParameterException(ex);
		}
	}

	/**
	 * When isZipped is set, the whole stream is inflated into memory with Zipper first; the bytes
	 * are then read as UTF-8.
	 */
	public static Object parseXml(InputStream xmlStream, boolean isZipped) throws DortanorIllegalParameterException {
		try {
			if (isZipped) {
				byte[] bytes = Zipper.unzip(xmlStream);
				xmlStream = new ByteArrayInputStream(bytes);
			}

			return parseXml(new InputSource(new InputStreamReader(xmlStream, "UTF-8")));
		} catch (DortanorIllegalParameterException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new DortanorIllegalParameterException(ex);
		}
	}

	public static Object parseXml(InputStream xmlStream) throws DortanorIllegalParameterException {
		return parseXml(xmlStream, false);
	}

	/**
	 * Both branches pass a byte stream to the stream overload with isZipped false, because any
	 * unzipping has already happened here.
	 */
	public static Object parseXml(String xmlString, boolean isZipped) throws DortanorIllegalParameterException {
		InputStream is = null;
		if (isZipped) {
			try {
				byte[] bytes = Zipper.unzip(xmlString);
				is = new ByteArrayInputStream(bytes);
			} catch (IOException ex) {
				throw new DortanorIllegalParameterException(ex);
			}
			return BaseParser.parseXml(is, false);
		}
		try {
			byte[] bytes = xmlString.getBytes("UTF-8");
			is = new ByteArrayInputStream(bytes);
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new DortanorIllegalParameterException(ex);
		}
		return BaseParser.parseXml(is, false);
	}

	public static Object parseXml(String xmlString) throws DortanorIllegalParameterException {
		return parseXml(xmlString, false);
	}

	/**
	 * The cast relies on the string handler building a StringVector.
	 */
	public static StringVector parseStringVectorXml(String xmlString) throws DortanorIllegalParameterException {
		VectorHandler handler =  VectorHandler.getStringHandler();
		return (StringVector)parseStringVectorXml( xmlString,  handler);
	}



	public static CmdbIdsVector parseCmdbIdVectorXml(String xmlString) throws DortanorIllegalParameterException {
		VectorHandler handler =  VectorHandler.getCMDBHandler();
		return (CmdbIdsVector)parseStringVectorXml( xmlString , handler );
	}
	
	/**
	 * The caller supplies the handler, and whatever its getVector returns, null included, is
	 * returned without a check.
	 */
	public static BaseVector parseStringVectorXml(String xmlString,VectorHandler handler)throws DortanorIllegalParameterException {
		try {
			// get the vendor specific parser
			XMLReader xmlReader = (XMLReader) Class.forName(XML_DRIVER).newInstance();
			xmlReader.setEntityResolver(NO_EXTERNAL_ENTITIES);
			
			// set the ContentHandler
			xmlReader.setContentHandler(handler);
			xmlReader.setErrorHandler(handler);

			byte[] bytes = xmlString.getBytes("UTF-8");
			ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes);
			
			// parse the file
			xmlReader.parse(new InputSource(new InputStreamReader(byteArrayInputStream, "UTF-8")));

			BaseVector root = handler.getVector();

			return root;
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new DortanorIllegalParameterException(ex);
		}
		
	}

	private static ContentHandler getHandler(Class elementClass) {
		return null;
	}
}
