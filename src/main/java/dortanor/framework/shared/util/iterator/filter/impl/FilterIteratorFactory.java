/*
 * Builds filtering iterators over either a java.util.Iterator or a ReadOnlyIterator, and hides the
 * package-private classes that implement them.
 */
package dortanor.framework.shared.util.iterator.filter.impl;

import dortanor.framework.shared.util.iterator.ReadOnlyIterator;
import dortanor.framework.shared.util.iterator.filter.CmdbFilterIterator;

import java.util.Iterator;

public class FilterIteratorFactory {
	
	/**
	 * A null source iterator is rejected with IllegalArgumentException.
	 */
	public static CmdbFilterIterator createFilterIterator(Iterator iterator){
		return new FilterIteratorImpl(iterator);
	}
	
	public static CmdbFilterIterator createReadOnlyFilterIterator (ReadOnlyIterator iterator){
		return new ReadOnlyFilterIteratorImpl(iterator);
	}

}
