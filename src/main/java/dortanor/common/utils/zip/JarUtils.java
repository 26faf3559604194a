/*
 * Forces every class file in a jar to be loaded and initialized by name. The String overload finds
 * the jar as a system class loader resource and passes its file on. The File overload walks the
 * entries, keeps names ending in .class in any letter case, and loads each one with Class.forName.
 */
package dortanor.common.utils.zip;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

public class JarUtils {
	public static void loadJarClasses(String jarName) throws IOException{
		URL url = ClassLoader.getSystemResource(jarName);
		File file = new File(url.getFile());
		loadJarClasses(file);
	}
	
	public static void loadJarClasses(File file) throws IOException{
		JarFile jarFile = new JarFile(file);
		Enumeration e = jarFile.entries();
		while(e.hasMoreElements()){
			ZipEntry z = (ZipEntry)e.nextElement();			
			if(!acceptClassFileName(z.getName())) continue;			
			// The path becomes a dotted name with a ## marker so that only the trailing suffix is
			// removed: com/x/A.class becomes com.x.A.class## and then com.x.A.
			String s = z.getName().replace('/','.') + "##";
			String className = s.replaceAll(".class##","");
			// Any Throwable from loading or static initialization is ignored, so one failing class
			// does not stop the scan of the remaining entries.
			try{
				Class.forName(className);

			}
			catch(Throwable t) {}
		}
	}
	public static boolean acceptClassFileName(String name) {
		if (!name.toLowerCase().endsWith(".class")) {
			return false;
		}
		return true;
	}
	public static void main(String[] args) {
		try {
			loadJarClasses("AllClasses.jar");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
}
