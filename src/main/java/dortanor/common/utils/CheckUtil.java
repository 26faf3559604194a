/*
 * Reads, checks and rewrites a license XML document. checkKey checks the root element name, joins
 * five child values into a fixed template and hashes the result with HashUtil. main reads a
 * license file, writes that hash into its serial element and saves the file back in place.
 */
package dortanor.common.utils;

import dortanor.common.system.exceptions.DortanorLicenseException;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

public class CheckUtil
{
  /**
   * Writes the document with the outputter's default format through a FileWriter, replacing the
   * file's previous contents.
   */
  public static void savelicenseFile(Document doc, File file)
    throws IOException
  {
    XMLOutputter outputter = new XMLOutputter();
    FileWriter writer = new FileWriter(file);
    outputter.output(doc, writer);
    writer.close();
  }
  
  /**
   * Parses with external general and parameter entities disabled. On any failure it prints the
   * stack trace and returns null, so callers must handle a null document.
   */
  public static Document getlicenseFile(File file)
  {
    Document doc = null;
    try
    {
      SAXBuilder builder = new SAXBuilder();
      builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
      builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      doc = builder.build(file);
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
    return doc;
  }
  
  /**
   * Returns null if serialisation throws.
   */
  public static String docToxmlString(Document doc)
  {
    String result = null;
    XMLOutputter xmlOut = new XMLOutputter();
    try
    {
      result = xmlOut.outputString(doc);
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
    return result;
  }
  
  /**
   * All five children must exist, since JDOM's getChild returns null for a missing child and the
   * following getText then throws NullPointerException. The template order differs from the read
   * order: customer, version, max users, expire date, then max pqls. So values c1, 2, 10, d and 5
   * give c1:2_10:d-5 between the fixed prefix and suffix. Any hashing failure is wrapped in
   * DortanorLicenseException.
   */
  public static String checkKey(Document doc)
    throws DortanorLicenseException
  {
    Element root = doc.getRootElement();
    if (!root.getName().equals("pathfinder")) {
      throw new DortanorLicenseException("not valid", 2);
    }
    Element costomer = root.getChild("costomer_name");
    String costomerVal = costomer.getText();
    Element version = root.getChild("version");
    String versionVal = version.getText();
    Element max_pqls = root.getChild("max_pqls");
    String max_pqlsVal = max_pqls.getText();
    Element expire_date = root.getChild("expire_date");
    String expire_dateVal = expire_date.getText();
    Element max_users = root.getChild("max_users");
    String max_usersVal = max_users.getText();
    String encodeTxt = new StringBuffer().append("dortanor:").append(costomerVal).append(":").append(versionVal).append("_").append(max_usersVal).append(":").append(expire_dateVal).append("-").append(max_pqlsVal).append(":pathfinder").toString();
    try
    {
      String key = HashUtil.encrypt(encodeTxt);
      return key;
    }
    catch (Exception e)
    {
      throw new DortanorLicenseException(e);
    }
  }
  
  /**
   * Uses the first argument as the license path, or a built-in default. The document needs a
   * serial child. A parse failure yields a null document, and the exception that follows is only
   * printed.
   */
  public static void main(String[] args)
  {
    try
    {
      String path = "D:/dortanor/dortanor-v2.4/root/lib/server/license.xml";
      if ((args != null) && (args.length > 0))
      {
        path = args[0];
        System.out.println(new StringBuffer().append("got lisence path: ").append(path).toString());
      }
      else
      {
        System.out.println(new StringBuffer().append("cant find lisence path use default : ").append(path).toString());
      }
      File file = new File(path);
      Document doc = getlicenseFile(file);
      String key = checkKey(doc);
      Element root = doc.getRootElement();
      Element serial = root.getChild("serial");
      serial.setText(key);
      System.out.println(new StringBuffer().append("generate ").append(key).toString());
      savelicenseFile(doc, file);
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }
}
