package dortanor.server.copy;

import dortanor.server.packaging.PackageDeployer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.log4j.Category;

/**
 *  CopyManager implements the PackageDeployer interface.
 *  It recieve zip byte array and extract it to file system
 *  in the root dir of dortanorLibPath  
 */
public class CopyManager implements PackageDeployer {
	
	static Category cat = Category.getInstance(PackageDeployer.class);
	
	public CopyManager() {
	}
	
    /**
     * Only install does work: the resource bytes must be a zip archive, which is unpacked under
     * the lib path. Package, subsystem, path and extension are logged or ignored.
     */
    public void installResource(String packageName, String subSystem, String[] resourcePath, String resourceName, String extension, byte[] resource) throws Exception {
    	cat.info(new StringBuffer().append("CopyManager installResource called with package")
				.append(packageName)
				.append(" resource name ")
				.append(resourceName).toString());
    	
       InputStream is = new ByteArrayInputStream(resource);
       exstractZip(is);
    }
	
    public void updateResource(String packageName, String subSystem, String[] resourcePath, String resourceName, String extension, byte[] resource) throws Exception {
    }
	
    public void uninstallResource(String packageName, String subSystem, String[] resourcePath, String resourceName, String extension, byte[] resource) throws Exception {
    }
	
    /**
     * Always reports not ready, whatever the subsystem.
     */
    public boolean isReady(String subsystem) throws Exception {
    	return false;
    }

    /*
     * extract files from a zip input stream. destination file path should be
     * include in the zip archive file 
     */
    public void exstractZip(InputStream resource) {
    	final int BUFFER = 1024;
    	
    	ClassLoader cl = CopyManager.class.getClassLoader();
    	URL url = cl.getResource("dortanorConfig.properties");
    	// The lib path is the part of the config file location before
    	// server/dortanorConfig.properties; for /opt/lib/server/dortanorConfig.properties it is
    	// /opt/lib/. If the file is absent url is null and this throws.
    	String full = url.getPath();
        int indx = full.indexOf("server/dortanorConfig.properties");
        String myPath = full.substring(0, indx);
        
        cat.info(new StringBuffer().append("CopyManager found lib path :").append(myPath).toString());

    	try {
    		// Entries may only be written below the lib path
    		String basePath = new File(myPath).getCanonicalPath();
    		// A trailing separator stops a sibling directory such as /opt/lib2 from passing the
    		// prefix test for /opt/lib.
    		String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
    		ZipInputStream in = new ZipInputStream(resource);
    		ZipEntry entry;    		
    		while ((entry = in.getNextEntry()) != null) {
    			String outFilename =new StringBuffer().append(myPath).append(entry.getName()).toString();   
    			cat.info(new StringBuffer().append("CopyManager exstract file name : ").append(outFilename).toString());
    			File file = new File(outFilename);
    			// Canonical paths resolve ".." and links, so entries such as ../x that would land
    			// outside the lib path are logged and skipped.
    			if (!file.getCanonicalPath().startsWith(basePrefix)) {
    				cat.error(new StringBuffer().append("CopyManager skipped entry outside lib path : ").append(entry.getName()).toString());
    				continue;
    			}
    			if (entry.isDirectory()) {
    				file.mkdirs();
    				continue;
    			}
    			//	Check if all the required directories exists and if not create it
    			File dir = new File(file.getParent());
    			// Parent directories are created first because zips may list files before, or
    			// without, their directory entries.
    			dir.mkdirs();
    			OutputStream out = new FileOutputStream(file); 
    			byte buf[] = new byte[BUFFER];
    			int len;
    			// read returns -1 at the end of the current entry, which ends the copy for that
    			// file.
    			while((len = in.read(buf)) > 0) {
    				out.write(buf, 0, len);
    			}
    			out.close();
    		}
    		in.close();
    	}
    	catch (IOException e) {
    		// Errors are logged and rethrown unchecked, so installResource does not report
    		// success when extraction stops partway.
    		cat.fatal(new StringBuffer().append("exstractZip failed on resource ").append(resource).toString(), e);
    		throw new RuntimeException("exstractZip failed", e);
    	}

    
    }
    
    /**
     * For some test.
     */
    public static void main (String [] args)
    {
    	try {
    		System.out.println("start");
    		CopyManager cm = new CopyManager();
        	String inFilename = "d:/try.zip";
        	InputStream in = new FileInputStream(inFilename);
        	cm.exstractZip(in);   
    		System.out.println("done !!");
    	}
    	catch (FileNotFoundException e) {
    		e.printStackTrace();
    	}
    }

}
