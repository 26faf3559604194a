/*
 * Static helpers that send a text message over a new TCP socket, build JDOM documents from a
 * classpath resource or from a string, and apply an XSLT stylesheet document to an XML document,
 * returning the output as text. The helpers do not throw on failure. They log the error and return
 * null for documents or an empty string for transforms, so callers must check results. The main
 * method reads a local file into one string and sends it to a fixed host and port.
 */
package dortanor.server.adapters;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.Socket;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;

import org.apache.log4j.Category;
import org.jdom.Document;
import org.jdom.input.SAXBuilder;
import org.jdom.transform.JDOMSource;

public class AdapterUtils 
{

	static Category cat = Category.getInstance(AdapterUtils.class.getName());

	/**
	 * Opens a new socket for each call and writes msg with no line terminator. The close call
	 * flushes the text before the socket is closed. Any Throwable is caught and logged at fatal
	 * level, so the caller never learns that sending failed.
	 */
	public static void sendEvent(String msg,String ip,int port)
	{
		try
		{
			if(cat.isDebugEnabled())
				cat.debug("about to send event to ip:" + ip + " port:" + port + " data:" + msg);
			
			Socket ovoSocket = null;
			PrintWriter out = null;
			ovoSocket = new Socket(ip,port);
			out = new PrintWriter(ovoSocket.getOutputStream(),true);
			out.print(msg);
			out.close();
			ovoSocket.close();
		}
		catch (Throwable e) 
		{
			cat.fatal("about to send event to ip:" + ip + " port:" + port + " data:" + msg);
			cat.fatal("AdapterUtils.sendMessage failed !",e);
		}
	}
	
	/**
	 * Loads the named resource through the class loader, so fileName is a classpath path, not a
	 * filesystem path. It returns null if loading or parsing fails, and that failure is only
	 * logged when debug is enabled.
	 */
	public static Document makeDocumentFromFile(String fileName)
	{
		Document doc = null;
		try
		{
			InputStream in = AdapterUtils.class.getClassLoader().getResourceAsStream(fileName);
			SAXBuilder builder = new SAXBuilder();
			doc = builder.build(in);
		}
		catch(Exception e)
		{
			if(cat.isDebugEnabled())
				cat.debug("OvoAdaptorManager.makeDocument failed ! loading " + fileName,e);
		}
		
		return doc;
	}

	public static Document makeDocumentFromString(String xmlString)
	{
		Document doc = null;
		try
		{
			// Encoding to UTF-8 bytes lets the parser read the text as a byte stream. Any failure
			// is logged at fatal level and returns null.
			InputStream in = new ByteArrayInputStream(xmlString.getBytes("UTF-8"));
			SAXBuilder builder = new SAXBuilder();
			// the string may come from outside, so external entities are not resolved
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			doc = builder.build(in);
		}
		catch(Exception e)
		{
			cat.fatal("OvoAdaptorManager.makeDocument failed ! loading " + xmlString, e);
		}
		
		return doc;
	}
	
	/**
	 * Compiles the stylesheet into a new Transformer on every call. It returns an empty string
	 * rather than null when compiling or transforming fails.
	 */
	public static String applyXSL(Document xml,Document xsl)
	{
		String result = "";
		ByteArrayOutputStream outputStream = null;
		try
		{
	        Transformer transformer = TransformerFactory.newInstance().newTransformer(new JDOMSource(xsl));
	        outputStream = new ByteArrayOutputStream();
	        transformer.transform(new JDOMSource(xml), new StreamResult(outputStream));
	        // Decodes the output with the encoding the stylesheet declares, or the platform
	        // default charset when none is reported.
	        String encoding = transformer.getOutputProperty(OutputKeys.ENCODING);
	        result = encoding != null ? outputStream.toString(encoding) : outputStream.toString();
		}
		catch(Exception e)
		{
			cat.fatal("OvoAdaptorManager.applyXSL failed !", e);
		}
		return result;
	}
	
	
	public static void main(String[] args) 
	{
		StringBuffer result = new StringBuffer();
		BufferedReader input = null;

		try 
		{
			// Exits with status 2 when the file is missing.
			FileReader file = new FileReader("d:/testhp.xml");
			input = new BufferedReader(file);
		}
		catch (java.io.FileNotFoundException x) 
		{
			System.err.println("File not found: " + "d:/testhp.xml");
			System.exit(2);
		}

		try 
		{
			String line;

			// readLine strips line terminators, so the lines are joined with no separator between
			// them.
			while ((line = input.readLine()) != null) 
			{
				result.append(line);
			}
		}
		catch (Exception x) {
			x.printStackTrace();
		}

		sendEvent(result.toString(),"10.0.64.198",7278);
		System.out.println("done !!!!!! ");

	}

}
