package dortanor.common.system.patchmgr;

import java.io.Serializable;

/**
 * A version is read as prefix.name.signature.patch with an optional ".jar" suffix, and
 * versions are ordered by signature first and then by patch level.
 */
public class Version implements Comparable, Cloneable, Serializable{
	
	static final long serialVersionUID = -2918885406215534305L;
	
	private static final String delimeter = ".";
	private String name;
	private String signature;
	private int patch;
	private static String MAM  = "MAM.";

	/**
	 * Constructor
	 *
	 * @param name - name of the entity
	 * @param signature - signature of the entity
	 * @param patch - patch level
	 */
	public Version(String name, String signature, int patch) {
		this.name = name;
		this.signature = signature;
		this.patch = patch;
	}

	/**
	 * Constructor
	 *
	 * @param version - string representing the version
	 *                  should look like : prefix.name.signature.patch[.jar]
	 */
	public Version(String version) {
		setVersion(version);
	}
	
	public void setVersion(String version) {
	    // The prefix ends at the first dot and the name at the second. For "MAM.core.A1.7.jar" the
	    // name is "core", the signature is "A1" and the patch is 7.
	    int prfIndex = version.indexOf(delimeter);
        int nameIndex = version.indexOf(delimeter,prfIndex + 1);
        int jarIndex = version.indexOf(".jar");        
        int patchIndex = 0;
        if (jarIndex > 0) {
            // The patch comes after the last dot before ".jar", so the dot that starts the suffix
            // is never taken for the patch separator.
            patchIndex = (version.substring(0, jarIndex)).lastIndexOf(delimeter);
        } else {
            patchIndex = version.lastIndexOf(delimeter);
        }
        // The signature runs from after the name to the last dot, so it may itself contain dots.
        // For "MAM.core.A1.B2.7" the signature is "A1.B2".
        this.signature = version.substring(nameIndex + 1,patchIndex);
        this.name =  version.substring(prfIndex + 1,nameIndex);
        try{
            if (jarIndex > 0) {
                this.patch = Integer.parseInt(version.substring(patchIndex + 1,jarIndex));
            } else {
                this.patch = Integer.parseInt(version.substring(patchIndex + 1));
            }
        }
        catch(Exception e) {
            // A patch part that is not a number falls back to 0 instead of failing the parse.
            this.patch = 0;
        }
	}

	/**
	 * gets the name
	 *
	 * @return the name
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * sets the name
	 *
	 * @param name of the entity
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * gets the signature
	 *
	 * @return the signature of the entity
	 */
	public String getSignature() {
		return this.signature;
	}

	/**
	 * gets the patch level
	 *
	 * @return the patch level
	 */
	public int getPatch() {
		return this.patch;
	}

	/**
	 * sets the patch
	 *
	 * @param patch level of the entity
	 */
	public void setPatch(int patch) {
		this.patch = patch;
	}


	/**
	 * Compares this object with the specified object for order by signature, then patch level.
	 *
	 * @param o - The Object to be compared
	 * @return a negative integer, zero, or a positive integer as this object is less
	 *         than, equal to, or greater than the specified object
	 */
	public int compareTo(Object o) {
		Version version = (Version) o;
		String compareSignature = version.getSignature();
		// When signatures differ they are ordered by the signature text.
		if (!compareSignature.equals(signature)) {
			return (signature == null) ? -1 : signature.compareTo(compareSignature);
		}
		int comparePatch = version.getPatch();
		if (this.patch != comparePatch) {
			return (this.patch < comparePatch) ? -1 : 1;
		}
		return 0;
	}

	/**
	 * gets the hash code
	 *
	 * @return the hash code of current instance
	 */
	public int hashCode() {
		// The hash includes the name, as equals does.
		int result = (name != null ? name.hashCode() : 0);
		result = 29 * result + (signature != null ? signature.hashCode() : 0);
		result = 29 * result + patch;
		return result;
	}

	/**
	 * Compares this object with the specified object for equality.
	 *
	 * @param o - the Version object to be compared
	 * @return true if is equals, otherwise false;
	 */
	public boolean equals(Object o) {
		// Equality is name, signature and patch. Passing a non-Version throws ClassCastException
		// instead of returning false.
		return compareTo(o) == 0 && (name == null ? ((Version) o).name == null : name.equals(((Version) o).name));
	}

	/**
	 * Clone the object.
	 *
	 * @return a clone of the object.
	 */
	public Object clone() {
		Version cVersion = null;
		try {
			// The clone is shallow. Every field is a String or an int, so the copy shares nothing
			// that can change.
			cVersion = (Version) super.clone();
		}
		catch (Exception e) {
			// ignore
		}
		return cVersion;
	}

	/**
	 * returns the full string representation of the Version.
	 *
	 * @return a String representation of the Version
	 */
	public String toString() {
		// The output always starts with "MAM." whatever prefix was parsed, and it never ends in
		// ".jar".
		StringBuffer version = new StringBuffer(MAM);
		version.append(this.name);
		version.append(delimeter);
		version.append(this.signature);
		version.append(delimeter);
		version.append(this.patch);
		return version.toString();

	}

}
