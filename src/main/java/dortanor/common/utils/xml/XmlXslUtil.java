/*
 * Sends raw text to a TCP endpoint, loads JDOM documents from classpath resources or strings, and
 * runs XSL transformations through JAXP to produce result strings. The applyXSL overloads load any
 * named inputs and then delegate to the Document/Document variant, which does the actual
 * transformation. Errors are logged or printed rather than thrown, so callers get null documents
 * or an empty result instead of an exception. The main method reads a fixed file and hands its
 * text to the knowledge-base XML parser.
 */
package dortanor.common.utils.xml;

import dortanor.common.system.knowledgebase.client.KnowledgeBaseClient;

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

public class XmlXslUtil {
	
    /**
     * Shared log4j category; most failures here are logged at fatal level.
     */
    static Category cat = Category.getInstance(XmlXslUtil.class.getName());

   
    /**
     * Opens a new socket for each call and writes the message with no line terminator. Any
     * Throwable is logged and swallowed, so the caller cannot tell whether the send succeeded.
     */
    public static void sendEvent(String msg,String ip,int port)
    {
          try{
        	  if(cat.isDebugEnabled()) cat.debug("about to send event to ip:"+ip+" port:"+port+" data:"+msg);
            Socket ovoSocket = null;
            PrintWriter out = null;
            ovoSocket = new Socket(ip,port);
            out = new PrintWriter(ovoSocket.getOutputStream(),true);
            out.print(msg);
            // Autoflush only acts on println, so closing the writer is what flushes the printed
            // text before the socket closes.
            out.close();
            ovoSocket.close();
          }catch(Throwable e){
        	  cat.fatal("about to send event to ip:"+ip+" port:"+port+" data:"+msg);
              cat.fatal("AdapterUtils.sendMessage failed !",e);
          }
          
  }
    
    
    
    


/**
 * The name is a classpath resource name, not a file path; null is returned if loading or parsing
 * throws.
 */
public static Document makeDocumentFromFile(String fileName){
    Document doc=null;
    
      try{
          // the file is loaded as a class path resource
          InputStream in = XmlXslUtil.class.getClassLoader().getResourceAsStream(fileName);
        SAXBuilder builder = new SAXBuilder();
        doc = builder.build(in);
      }catch(Exception e){
          e.printStackTrace();
      }
      return doc;
  }
  
  public static Document makeDocumentFromString(String xmlString){
     Document doc=null;
     
       try{
        // getBytes() encodes with the platform default charset, and the parser decodes those
        // bytes.
        InputStream in = new ByteArrayInputStream(xmlString.getBytes());
   
         SAXBuilder builder = new SAXBuilder();
         // external entities are not resolved for documents given as strings
         builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
         builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
         doc = builder.build(in);
       }catch(Exception e){
         // Logs the whole input string; the method then returns null.
         cat.fatal("makeDocument failed ! loading "+ xmlString,e);
       }
       return doc;
   }
  
   /**
    * Both arguments are classpath resource names.
    */
   public static String applyXSL(String xml,String xslName){
    Document docXsl= makeDocumentFromFile(xslName);
    Document docXml= makeDocumentFromFile(xml);
    
    return applyXSL(docXml,docXsl);
  	}
  
   /**
    * Here xml is the XML text itself, while xslName is still a classpath resource name.
    */
   public static String applyXSLClassAndName(String xml,String xslName){
    Document docXsl= makeDocumentFromFile(xslName);
    Document docXml= makeDocumentFromString(xml);
    
    return applyXSL(docXml,docXsl);
  	}
   
  
  public static String applyXSL(Document xml,String xslName){
      Document doc = makeDocumentFromFile(xslName);
      return applyXSL(xml, doc);
  }
  
  /**
   * Builds a new Transformer from the stylesheet on every call. Any exception is logged, and the
   * empty string is returned.
   */
  public static String applyXSL(Document xml,Document xsl){
    String result="";
    ByteArrayOutputStream outputStream = null;
      try {
          Transformer transformer = TransformerFactory.newInstance().newTransformer(new JDOMSource(xsl));
      
          outputStream = new ByteArrayOutputStream();
          transformer.transform(new JDOMSource(xml), new StreamResult(outputStream));
          // Bytes are decoded with the output encoding the stylesheet declares, or the platform
          // default charset when none is reported.
          String encoding = transformer.getOutputProperty(OutputKeys.ENCODING);
          result= encoding != null ? outputStream.toString(encoding) : outputStream.toString();
      } catch (Exception e) {
          cat.fatal("applyXSL failed !",e);
      }
      return result;
  }
  
  /**
   * Concatenates the file's lines with no separators, so line breaks are lost before the text is
   * parsed.
   */
  public static void main (String[] args){
   
        StringBuffer result = new StringBuffer();
        BufferedReader input = null;
        try {
        try {
            result = new StringBuffer();
            FileReader file = new FileReader("D:/Acme/MAM-V2.5-Jboss/root/lib/XSLOutputBack1.xml");
            input = new BufferedReader(file);
            
        }
        catch (FileNotFoundException x) {}
        try {
          String line;
            while ((line = input.readLine()) != null) {
                result.append(line);
            }
        } catch (Exception ex) {}
        
        String classModelXML = result.toString();
        
        
        try {
           
             // Parse failures are printed, and the method still goes on to print the completion
             // message.
             KnowledgeBaseClient.parseXml(classModelXML);
           
            
        } catch (Exception e) {
           e.printStackTrace();
        }
   
     System.out.println("done !!!!!! ");
        } catch (Exception x) {
            System.err.println("File not found: " + args[0]);
            System.exit(2);
        }
  }

 

}
