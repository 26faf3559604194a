package dortanor.framework.shared.util.iterator.filter.impl;

import java.util.Iterator;

/**
 * Filtering iterator backed by a standard iterator.
 */
class FilterIteratorImpl extends AbstractFilterIterator {
	
	private Iterator _iterator;
	
	public FilterIteratorImpl (Iterator iterator){
		setIterator(iterator);
	}
	
	/**
	 * The iterator would use "next" method of the iterator and i ts up to this iterator the check if there is a next item
	 */
	protected Object doNext(){
		return getIterator().next();
	}
	/**
	 * Usess the iterator "hasNext" method 
	 */
	protected boolean doHasNext(){
		return getIterator().hasNext();
	}
	
	private Iterator getIterator() {
		return _iterator;
	}

	private void setIterator(Iterator iterator) {
		
		// The source is required because the read-ahead calls it on first access.
		if (iterator == null) {
			throw new IllegalArgumentException("Attempt to set 'null' iterator");
		}
				
		_iterator = iterator;
	}


	
	
}
