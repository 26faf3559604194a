/*
 * Reads package zip archives from a directory into PackageInfo objects. loadPackagesFromFiles
 * picks the files whose names match a wildcard filter and maps each file name to the PackageInfo
 * built by getPackageInfo. getPackageInfo walks the zip entries: a descriptor.xml entry is parsed
 * for dependencies, licenses and version, and every other file entry becomes a ResourceInfo. The
 * remaining helpers open archives by path and stream one resource out of an open archive.
 */
package dortanor.server.packaging;

import dortanor.server.packaging.types.PackageInfo;
import dortanor.server.packaging.types.ResourceInfo;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.log4j.Category;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class PackageFileSystem {

	static Category cat = Category.getInstance(PackageFileSystem.class);
	private static final String PACKAGE_DESCRIPTOR = "descriptor.xml";
	private static final String XML_DEPENDENCY = "dependency";
	private static final String XML_LICENSE = "license";
	private static final String XML_VERSION = "version";
	
	public PackageFileSystem() {
		
	}
	
	public static Map loadPackagesFromFiles(final String packageNameFilter,String packageDir)
	throws Exception {
		
		Map packageMap = new HashMap();
		File packDir = new File(packageDir);
		// Only * is translated, to .*, and the rest stays regex syntax: pkg*.zip becomes
		// pkg.*.zip, where the dot matches any character.
		final Pattern asteriskPattern = Pattern.compile(packageNameFilter.replaceAll("\\*",".*"));
	
		// listFiles returns null when packageDir is not a readable directory, which makes the loop
		// below throw NullPointerException.
		final File[] packFiles = packDir.listFiles(new FilenameFilter(){
			public boolean accept(File dir,String fileName){
				return (asteriskPattern.matcher(fileName).matches());
			}
		});
		
		for(int i = 0; i < packFiles.length; i++) {
			packageMap.put(packFiles[i].getName(),getPackageInfo(packFiles[i]));
		}
		return packageMap;
	}
	
	private static PackageInfo getPackageInfo(File packFile)
	throws Exception {
		PackageInfo packInfo = new PackageInfo(packFile.getName(),packFile.lastModified());
		ZipFile zip = null;
		try {
			zip = new ZipFile(packFile);
			Enumeration entries = zip.entries();			
			while(entries.hasMoreElements()) {
				ZipEntry entry = (ZipEntry)entries.nextElement();
				if(entry.isDirectory()) {
					continue;
				}
				// Only a descriptor at the archive root matches, in any letter case;
				// meta/descriptor.xml is treated as an ordinary resource.
				if(entry.getName().equalsIgnoreCase(PACKAGE_DESCRIPTOR)) {
					parseDescriptor(zip,entry,packInfo);
				}else {
					packInfo.addResource(new ResourceInfo(entry.getName(),entry.getTime(),packInfo.getName()));
			}
			}
		}catch(Exception ex) {
			// Any failure while reading is logged, and the partly filled PackageInfo is still
			// returned, so the package still appears in the map.
			cat.error("Failed to unzip <"+packFile.getAbsolutePath(),ex);
		}finally {
			if (zip!=null) zip.close();
		}
		return packInfo;
	}
	
	private static void parseDescriptor(ZipFile zipFile,ZipEntry zipEntry,PackageInfo packageInfo)
	throws Exception {
		InputStream is = null;				
		try {
			is = zipFile.getInputStream(zipEntry);
			SAXBuilder builder = new SAXBuilder();
			// descriptors come from package files, so external entities are not resolved
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			Document doc = builder.build(is);
			Element rootElem = doc.getRootElement();
			// Each dependency and license child contributes its trimmed text, in document order.
			Iterator iter = rootElem.getChildren(XML_DEPENDENCY).iterator();
			while (iter.hasNext()) {
				packageInfo.addDependency(((Element)iter.next()).getTextTrim());
			}
			iter = rootElem.getChildren(XML_LICENSE).iterator();
			while(iter.hasNext()) {
				packageInfo.addLicense(((Element)iter.next()).getTextTrim());
			}
			Element versionElement = rootElem.getChild(XML_VERSION);
			// A missing version element gives an empty version rather than null.
			String version = versionElement == null? "" : versionElement.getTextTrim();
			packageInfo.setVersion(version);
		}finally {
			if(is != null) is.close();
		}				
	}

	public static ZipFile getZipFile(String packageName)
	throws IOException {
		return new ZipFile(packageName);
	}
	
	public static ZipFile getZipFileWithPackageDir(String packageName, String packageDir)
	throws IOException {
		return new ZipFile(packageDir + File.separator + packageName);
	}
	
	public static InputStream getResource(ZipFile zipFile,ResourceInfo resourceInfo)
	throws Exception {
		// The resource is found by its absolute entry name inside the archive.
		return zipFile.getInputStream(zipFile.getEntry(resourceInfo.getAbsoluteName()));
	}

	public static String getWorkingFolder(String path){
		// The path is resolved relative to this class through its class loader; getResource
		// returns null for a missing path, so this line then throws NullPointerException.
		return PackageFileSystem.class.getResource(path).getFile();
	}
	
}
