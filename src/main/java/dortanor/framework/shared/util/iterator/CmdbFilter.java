/*
 * A true result keeps the object in a filtering iterator; false skips it.
 */
package dortanor.framework.shared.util.iterator;

public interface CmdbFilter {

	public boolean filter(Object object);
}
