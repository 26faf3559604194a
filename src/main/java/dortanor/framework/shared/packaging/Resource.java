/*
 * Describes one item of a package: the names it belongs to, its path parts and its raw bytes.
 */
package dortanor.framework.shared.packaging;

public interface Resource {
	public String getSubSystemName();
	public String getPackageName();
	public String getName();
	public String getExtension();
	public String getFullPath();
	public String[] getPath();
	public byte[] getData(); 
}
