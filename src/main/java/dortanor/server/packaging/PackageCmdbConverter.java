/*
 * Converts package and resource descriptions into CMDB property sets under the fixed class and
 * property names declared here. resource2CmdbProperties and package2CmdbProperties each build a
 * new CmdbProperties from the getters of ResourceInfo or PackageInfo. readResourceFile reads a
 * whole file into a byte array.
 */
package dortanor.server.packaging;

import dortanor.server.packaging.types.PackageInfo;
import dortanor.server.packaging.types.ResourceInfo;

import com.mercury.topaz.cmdb.shared.model.object.CmdbObject;
import com.mercury.topaz.cmdb.shared.model.property.CmdbProperties;
import com.mercury.topaz.cmdb.shared.model.property.impl.CmdbPropertyFactory;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;

public class PackageCmdbConverter {

	public static final String PACKAGE_CLASS_NAME = "deployedPackage";
	public static final String RESOURCE_CLASS_NAME = "deployedResource";
	public static final String PACKAGE_CLASS_LINK_NAME = "PackageDependency";
	public static final String PACKAGE_NAME_PROPERTY = "name";
	public static final String PACKAGE_UPDATE_TIME_PROPERTY = "updateTime";
	public static final String PACKAGE_VERSION_PROPERTY = "version";
	/**
	 * Resource and package names both use the key name, so resource2CmdbProperties can add
	 * PACKAGE_NAME_PROPERTY for a resource's name.
	 */
	public static final String RESOURCE_NAME_PROPERTY = "name";
	public static final String RESOURCE_PACKAGE_NAME_PROPERTY = "package_name";
	public static final String RESOURCE_SUBSYSTEM_PROPERTY = "subsystem";
	public static final String RESOURCE_EXT_PROPERTY = "ext";
	public static final String RESOURCE_PATH_PROPERTY = "path";
	public static final String RESOURCE_CONTENT_PROPERTY = "content";
	public static final String RESOURCE_UPDATE_TIME_PROPERTY = "updateTime";
	
	public PackageCmdbConverter() {
	}
	
	public static void packageInfo2ClassModel(PackageInfo pi, CmdbObject co){
		CmdbPropertyFactory.createProperties();
		
		Collection resources = pi.getResourceAll();
		for (Iterator i = resources.iterator(); i.hasNext();) {
			ResourceInfo ri = (ResourceInfo) i.next();
		}
		
		
	}
	
	/**
	 * Builds seven properties: name, owning package, subsystem, extension, folder path, raw data
	 * and update time.
	 */
	public static CmdbProperties resource2CmdbProperties(ResourceInfo ri){
		CmdbProperties cp = CmdbPropertyFactory.createProperties();
		cp.add(CmdbPropertyFactory.createProperty(PACKAGE_NAME_PROPERTY,ri.getName()));
		cp.add(CmdbPropertyFactory.createProperty(RESOURCE_PACKAGE_NAME_PROPERTY,ri.getPackageName()));
		cp.add(CmdbPropertyFactory.createProperty(RESOURCE_SUBSYSTEM_PROPERTY,ri.getSubSystemName()));
		cp.add(CmdbPropertyFactory.createProperty(RESOURCE_EXT_PROPERTY,ri.getExtension()));
		// Keeps the absolute name up to and including its last slash, so dir/sub/a.xml gives
		// dir/sub/. A name with no slash makes lastIndexOf return -1, and substring then throws
		// StringIndexOutOfBoundsException.
		cp.add(CmdbPropertyFactory.createProperty(RESOURCE_PATH_PROPERTY,ri.getAbsoluteName().substring(0,ri.getAbsoluteName().lastIndexOf('/'))+'/'));
		cp.add(CmdbPropertyFactory.createProperty(RESOURCE_CONTENT_PROPERTY,ri.getData()));
		cp.add(CmdbPropertyFactory.createProperty(RESOURCE_UPDATE_TIME_PROPERTY,new Long(ri.getUpdateTime())));
		return cp;
	}
	
	/**
	 * An explicit updateTime wins; when it is null, the package's last modified time is stored
	 * instead, so the property is always present.
	 */
	public static CmdbProperties package2CmdbProperties(PackageInfo pi, Long updateTime){
		CmdbProperties cp = CmdbPropertyFactory.createProperties();
		cp.add(CmdbPropertyFactory.createProperty(PACKAGE_NAME_PROPERTY,pi.getName()));
		
		if(updateTime != null)
			cp.add(CmdbPropertyFactory.createProperty(PACKAGE_UPDATE_TIME_PROPERTY,updateTime));
		else
			cp.add(CmdbPropertyFactory.createProperty(PACKAGE_UPDATE_TIME_PROPERTY,new Long(pi.getLastModifiedTime())));
		
		cp.add(CmdbPropertyFactory.createProperty(PACKAGE_VERSION_PROPERTY,pi.getVersion()));
		return cp;
	}
	
	private static byte[] readResourceFile(String path){
		FileInputStream fis = null;
		ByteArrayOutputStream bao = new ByteArrayOutputStream();
		// The file is read in chunks of up to 10000 bytes until read returns -1.
		byte[] buffer = new byte[10000];

		try{
			fis = new FileInputStream(path);
			int dataRead = fis.read(buffer);
			while(dataRead != -1){
				bao.write(buffer,0,dataRead);
				dataRead = fis.read(buffer);
			}
		}catch(IOException ioe){
			// On an I/O error the trace is printed and the bytes read so far are returned; this is
			// an empty array if the file could not be opened.
			ioe.printStackTrace();
		}finally{
			if(fis != null){
				try{
					fis.close();
				}catch(IOException ioe){
					ioe.printStackTrace();
				}
			}
		}

		return bao.toByteArray();

	}
}
