package dortanor.common.system.defines;

/**
 * This interface is to be implemented by classes that need to define
 * different <code>equals</code> & <code>hashCode</code> methods for objects
 * used as keys.
 */
public interface DortanorComparator{
 
	/**
	 * This method compares <code>obj1</code> to <code>obj2</code>. It must
	 * be implemented in the same manner the <code>equals</code> method
	 * should be implemented.
	 */
	public boolean equals(Object obj1, Object obj2);
	
	/**
	 * This method returns the object's hash code. It must
	 * be implemented in the same manner the <code>hashCode</code> method
	 * should be implemented.
	 */
	public int hashCode(Object obj);
}
