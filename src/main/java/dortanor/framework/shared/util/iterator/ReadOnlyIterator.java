/*
 * A forward-only iterator that has no remove and returns untyped objects.
 */
package dortanor.framework.shared.util.iterator;

public interface ReadOnlyIterator {

	public boolean hasNext();
	
	public Object next();
}
