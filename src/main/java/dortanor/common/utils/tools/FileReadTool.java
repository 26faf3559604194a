/*
 * Reads a resource found through the class loader and returns its text, decoded as UTF-8, with
 * "\n" after each line. The result is null when the resource is missing or reading fails.
 */
package dortanor.common.utils.tools;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

import org.apache.log4j.Category;

public class FileReadTool {
    static Category cat = Category.getInstance(FileReadTool.class.getName());
    
	public FileReadTool() {}
    
	/**
	 * Sample entry point that prints the "/menu.xml" resource.
	 */
	public static void main(String[] args) {                                                                                                                                           

		FileReadTool frt = new FileReadTool();	
     	String ff = FileReadTool.readFile("/menu.xml");
     	System.out.println("ff:" + ff);
    	
	}

    public static String readFile(String fileName){
    	// The name is resolved as a resource relative to Integer's class, so a name such as
    	// "/menu.xml" is looked up as an absolute resource path.
    	URL url = new Integer(0).getClass().getResource(fileName);
		if (url==null) {
			cat.error("cannot find file " +fileName);
			return null;
		}
    	BufferedReader dis = null;
        String record = null;
        int recCount = 0;
        StringBuffer sb = new StringBuffer();                                                                                                                                         
 
        try
        {
        	File inputFile = new File(fileName);
        	// Reads through the resource URL, so a resource inside a jar can be opened as well;
        	// the text is decoded as UTF-8.
        	BufferedInputStream bis = new BufferedInputStream(url.openStream());
        	dis = new BufferedReader(new InputStreamReader(bis, "UTF-8"));

        	// readLine drops the line terminators, so every line, including the last, is re-ended
        	// with "\n".
        	while ((record=dis.readLine()) != null) {
                sb = sb.append(record);
                sb.append("\n");
            }
        }
 
 		catch (IOException e)
 		{
        	System.out.println("Uh oh, got an IOException error!" + e.getMessage());
        	// Setting the buffer to null makes the method return null instead of partial text.
        	sb = null;
    	}

		finally 
 		{
     		// The reader is closed on every path, and an error while closing is ignored.
     		if (dis != null) {
     			try {
        			dis.close();
      			} 
      			catch (IOException ioe) 
      			{
    			}
    		}
		}
		return sb == null ? null : sb.toString();
	}                                                                                                                                               
}
