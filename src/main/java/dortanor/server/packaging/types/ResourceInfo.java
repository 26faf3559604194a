package dortanor.server.packaging.types;

import dortanor.framework.shared.packaging.Resource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.StringTokenizer;

/**
 * A file inside a package, identified by absolute name; hashing and ordering both use that name.
 */
public class ResourceInfo implements Comparable, Resource {
    private static String ZIPFILE_DELIMITER = "/";

    private String subSystem;
    private String[] path;
    private String name;
    private String extension;
    private byte[] data;
    private String absoluteName;
    private String fullPath;
    private String packageName;

    private long updateTime;

    /**
     * Getter for property fullPath.
     * @return Value of property fullPath.
     */
    public java.lang.String getFullPath() {
        return fullPath;
    }

    /**
     * Setter for property data.
     * @param data New value of property data.
     */
    public void setData(byte[] data) {
        this.data = data;
    }

    /**
     * Getter for property data.
     * @return Value of property data.
     */
    public byte[] getData() {
        return data;
    }

    /** Constructor
     *
     * @param subSystem String
     * @param fullPath String
     * @param name String
     * @param ext String
     * @param data byte[]
     * @param updateTime long
     * @param packageName String
     */
    public ResourceInfo(String subSystem, String fullPath, String name, String ext, byte[] data, long updateTime, String packageName) {
        this.subSystem = subSystem;

        this.fullPath = fullPath;

        this.name = name;
        this.extension = ext;
        this.data = data;
        this.updateTime = updateTime;

        // This constructor joins fullPath and name directly, so fullPath must end with the
        // delimiter; for "a/b/", "x", "xml" the name is "a/b/x.xml".
        this.absoluteName = new StringBuffer()
                .append(fullPath)
                .append(name)
                .append(".")
                .append(ext)
                .toString();

        this.packageName = packageName;

        // StringTokenizer drops empty tokens, so "/a//b/" gives path {"a", "b"}.
        StringTokenizer tokenizer = new StringTokenizer(fullPath, ZIPFILE_DELIMITER);
        LinkedList tokens = new LinkedList();
        while (tokenizer.hasMoreTokens())
            tokens.add(tokenizer.nextToken());

        path = (String[]) tokens.toArray(new String[tokens.size()]);
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * Constructor
     * @param sourceAbsolutePath String
     * @param updateTime long
     * @param packageName String
     * @throws Exception
     */
    public ResourceInfo(String sourceAbsolutePath, long updateTime, String packageName)
            throws Exception {
        // Parsing must run before setAbsoluteName, which reads subsystem, path, name and
        // extension.
        parseSourcePath(sourceAbsolutePath);

        this.updateTime = updateTime;

        setAbsoluteName();

        setPackageName(packageName);
    }

    /** gets resource subsystem
     *
     * @return String
     */
    public String getSubSystemName() {
        return subSystem;
    }

    /** gets resource name
     *
     * @return String
     */
    public String getName() {
        return name;
    }

    /** gets resource extension
     *
     * @return String
     */
    public String getExtension() {
        return extension;
    }

    /** gets resource absolute name
     *
     * @return String
     */
    public String getAbsoluteName() {
        return absoluteName;
    }

    /** setAbsoluteName
     * create absolute name
     */
    private void setAbsoluteName() {
        // The name starts with the subsystem and joins each part with "/"; "sys/d1/d2/f.xml" gives
        // "sys/d1/d2/f.xml" again.
        StringBuffer absName = new StringBuffer(getSubSystemName());

        for (int i = 0; i < path.length; i++) {
            absName.append(ZIPFILE_DELIMITER);
            absName.append(path[i]);
        }

        absName.append(ZIPFILE_DELIMITER);
        absName.append(getName());
        absName.append('.');
        absName.append(extension);

        absoluteName = absName.toString();
    }

    /** returns path to package resource within package structure
     *
     * @return String[]
     */
    public String[] getPath() {
        return path;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    /** parses subsystem, path, name and extension from a resource path
     *
     * @param resourcePath String
     * @throws Exception
     */
    private void parseSourcePath(String resourcePath) throws Exception {
        StringTokenizer tokenizer = new StringTokenizer(resourcePath, ZIPFILE_DELIMITER);
        LinkedList tokens = new LinkedList();
        while (tokenizer.hasMoreTokens())
            tokens.add(tokenizer.nextToken());

        // At least a subsystem and a file name are required; "sys" alone throws.
        if (tokens.size() < 2)
            throw new Exception(new StringBuffer()
                                .append("Wrong resource path: ").append(resourcePath)
                                .toString());

        // set subsystem name and remove token
        subSystem = (String) tokens.remove(0);

        // set extension and name and remove token
        String fileName = (String) tokens.remove(tokens.size() - 1);
        // The last dot splits name from extension; "a.b.xml" gives name "a.b" and extension "xml".
        // A file name with no dot makes pointPos -1 and substring throws.
        int pointPos = fileName.lastIndexOf('.');

        name = fileName.substring(0, pointPos);
        extension = fileName.substring(pointPos + 1);

        // the remain collection is a path
        path = (String[]) tokens.toArray(new String[tokens.size()]);
        // Here fullPath keeps the whole source path including subsystem and file name, unlike the
        // other constructor.
        fullPath = resourcePath;
    }

    public String toString() {
        return new StringBuffer()
                .append("[")
                .append(getAbsoluteName())
                .append("]")
                .toString();
    }

    public int hashCode() {
        // Hashing by absolute name matches compareTo, so sorted sets see two resources with one
        // name as a duplicate.
        return getAbsoluteName().hashCode();
    }

    public int compareTo(Object another) {
        // The argument must be a ResourceInfo or the cast throws.
        return getAbsoluteName().compareTo(((ResourceInfo) another).getAbsoluteName());
    }

    /**
     * Gets resources with appropriate subsystem.
     * @param resources Collection
     * @param subSystem String
     * @return Collection
     */
    public static Collection getResourcesBySubSystem(Collection resources, String subSystem) {
        Collection temp = new ArrayList();

        Iterator iter = resources.iterator();
        while (iter.hasNext()) {
            ResourceInfo resourceInfo = (ResourceInfo) iter.next();
            // The subsystem is compared exactly, case included; a resource with a null subsystem
            // throws here.
            if (resourceInfo.getSubSystemName().equals(subSystem))
                temp.add(resourceInfo);
        }

        return temp;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
