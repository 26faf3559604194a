package dortanor.framework.shared.util.iterator.filter.impl;

import dortanor.framework.shared.util.iterator.ReadOnlyIterator;

/**
 * Filtering iterator backed by a read-only iterator.
 */
class ReadOnlyFilterIteratorImpl extends AbstractFilterIterator {

	private ReadOnlyIterator _iterator;

	public ReadOnlyFilterIteratorImpl(ReadOnlyIterator iterator) {
		setIterator(iterator);
	}

	/**
	 * The iterator would use "next" method of the iterator and it's up to this iterator the check if there is a next item
	 */
	protected Object doNext() {
		return getIterator().next();
	}

	/**
	 * Uses the iterator "hasNext" method
	 */
	protected boolean doHasNext() {
		return getIterator().hasNext();
	}

	private ReadOnlyIterator getIterator() {
		return _iterator;
	}

	private void setIterator(ReadOnlyIterator iterator) {
		// The source is required because the read-ahead calls it on first access.
		if (iterator == null) {
			throw new IllegalArgumentException("Attempt to set 'null' iterator");
		}
		_iterator = iterator;
	}

}
