/*
 * Flattens an iterator of iterators into one read-only sequence, so outer [a,b], [], [c] yields a,
 * b, c.
 */
package dortanor.framework.shared.util.iterator.impl;

import java.util.Collections;
import java.util.Iterator;

public class ReadOnlyMultiIteratorImpl extends ReadOnlyIteratorImpl {
	
	private Iterator _currentIterator;

	public ReadOnlyMultiIteratorImpl(Iterator iterator) {
		super(iterator);
	}
	
	protected Iterator getIterator(){
		// Skips exhausted and empty inner iterators until one has an element or the outer runs
		// out; a null inner element throws IllegalArgumentException.
		while (!currentIteratorHasNext() && super.getIterator().hasNext()) {
			setCurrentIterator((Iterator) super.getIterator().next());
		}
			
		// An outer iterator with no elements leaves no current iterator, so an empty one is
		// returned.
		return (getCurrentIterator() == null ? Collections.EMPTY_LIST.iterator() : getCurrentIterator());
	}

	private boolean currentIteratorHasNext() {
		return (getCurrentIterator() == null ? false : getCurrentIterator().hasNext());
	}

	private Iterator getCurrentIterator() {
		return _currentIterator;
	}

	private void setCurrentIterator(Iterator currentIterator) {
		if (currentIterator == null) throw new IllegalArgumentException ("Can't set null iterator");
		_currentIterator = currentIterator;
	}

}
