package dortanor.framework.shared.util.iterator.filter;

import dortanor.framework.shared.util.iterator.CmdbFilter;
import dortanor.framework.shared.util.iterator.ReadOnlyIterator;

import java.util.NoSuchElementException;

public interface CmdbFilterIterator extends ReadOnlyIterator {

	public void addFilter(CmdbFilter filter);
	
	/**
	 * Special cmdb filter iterator that does not contain any items
	 */
	public static CmdbFilterIterator EMPTY_ITERATOR = new CmdbFilterIterator(){

		public void addFilter(CmdbFilter filter) {
			// nothing to do on empty iterator
		}

		public boolean hasNext() {
			return false;
		}

		public Object next() {
			throw new NoSuchElementException("Empty Filter Iterator");
		}
	};
}
