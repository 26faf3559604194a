/*
 * Comparator contract that is pointed at one ObjectStateHolder, stepped through filters with
 * nextFilter, and cloned.
 */
package dortanor.common.collectors;

import dortanor.common.system.defines.DortanorComparator;
import dortanor.common.system.types.ObjectStateHolder;

public interface LayoutComparator extends 	DortanorComparator,
																			Cloneable{
	void setWorkOnNewObject(ObjectStateHolder newObject);
	boolean nextFilter();
	Object clone();																			
}
