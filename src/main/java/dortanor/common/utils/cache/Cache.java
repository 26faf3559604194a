/*
 * Key-to-value cache contract with a current size and a fixed capacity.
 */
package dortanor.common.utils.cache;

public interface Cache {

	void 	addElement(Object key, Object val);
	Object 	getElement(Object key);
	int		size();
	int		capacity();		
	
}
