package dortanor.server.packaging.types;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.TreeSet;

/**
 * Indexes a package's resources both by absolute name and by subsystem name.
 */
public class PackageInfo {
    private String name;
    private long lastModifiedTime;
    private String version = "";

    /**
     * Keys are absolute names, so adding a resource with an existing name replaces the earlier
     * entry.
     */
    private HashMap resourceByName = new HashMap();
    private HashMap resourceBySystem = new HashMap();
    private HashSet dependency = new HashSet(0);
    private HashSet licenses = new HashSet(0);

    /** Constructor
     *
     * @param name String
     * @param version String
     * @param lastMoifiedTime long
     */
    public PackageInfo(String name, long lastMoifiedTime,String version) {
        this(name,lastMoifiedTime);
        setVersion(version);
    }

    /** Constructor
     *
     * @param name String
     * @param lastMoifiedTime long
     */
    public PackageInfo(String name, long lastMoifiedTime) {
        setName(name);
        setLastModifiedTime(lastMoifiedTime);
    }

    /**
     * Getter for property version.
     * @return Value of property version.
     */
    public String getVersion() {
        return this.version;
    }

    /**
     * Setter for property version.
     * @param version New value of property version.
     */
    public void setVersion(String version) {
        this.version = version;
    }

    /** getter
     *
     * @return long
     */
    public long getLastModifiedTime() {
        return lastModifiedTime;
    }

    /** setter
     *
     * @param lastModifiedTime long
     */
    private void setLastModifiedTime(long lastModifiedTime) {
        this.lastModifiedTime = lastModifiedTime;
    }

    /** getter
     *
     * @return String
     */
    public String getName() {
        return name;
    }

    /** setter
     *
     * @param name String
     */
    private void setName(String name) {
        this.name = name;
    }

    /**
     * Getter for property dependency.
     * @return Value of property dependency.
     */
    public Collection getDependency() {
        // Returns the live set; changes by the caller alter this package.
        return dependency;
    }

    /**
     * Adds a package dependency.
     * @param dependPackName name of the package depended on
     */
    public void addDependency(String dependPackName) {
        dependency.add(dependPackName);
    }

    /**
     * Getter for property licenses.
     * @return Value of property licenses.
     */
    public HashSet getLicenses() {
        // Returns the live set, not a copy.
        return licenses;
    }

    /**
     * Adds a license.
     * @param licenseNumber license number
     */
    public void addLicense(String licenseNumber) {
        licenses.add(licenseNumber);
    }

    /** add resource to package
     *
     * @param resource ResourceInfo
     */
    public void addResource(ResourceInfo resource) {
        // The name map overwrites on duplicates, but the subsystem set keeps the first of two
        // resources comparing equal by absolute name.
        resourceByName.put(resource.getAbsoluteName(), resource);

        Collection systemColl = (Collection) resourceBySystem.get(resource.getSubSystemName());
        if (systemColl == null) {
            // TreeSet orders resources through ResourceInfo.compareTo, by absolute name.
            systemColl = new TreeSet();
            resourceBySystem.put(resource.getSubSystemName(), systemColl);
        }
        systemColl.add(resource);
    }

    /** get resources by subsystem
     *
     * @param subSystem String
     * @return Collection
     */
    public Collection getResourcesBySubSystem(String subSystem) {
        // An unknown subsystem gets a new empty set; adding to it does not register anything in
        // this package.
        Collection result = (Collection) resourceBySystem.get(subSystem);
        if (result == null)
            result = new HashSet(0);

        return result;
    }

    /** getResource by Name
     *
     * @param absoluteName String
     * @return ResourceInfo
     */
    public ResourceInfo getResource(String absoluteName) {
        return (ResourceInfo) resourceByName.get(absoluteName);
    }

    /** gets all package resources
     *
     * @return Collection
     */
    public Collection getResourceAll() {
        // This is a live view of the name map values.
        return resourceByName.values();
    }

    public String toString() {
        return
            new StringBuffer()
                .append("[PACKAGE <").append(getName()).append(">: ")
                .append(resourceByName.keySet())
                .append("]")
                .toString();
    }
}
