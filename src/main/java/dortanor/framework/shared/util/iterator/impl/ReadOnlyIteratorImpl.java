package dortanor.framework.shared.util.iterator.impl;

import dortanor.framework.shared.util.iterator.ReadOnlyIterator;

import java.io.ObjectStreamException;
import java.util.Iterator;

/**
 * Children classes can extend it and add thier iterator behavior
 */


public class ReadOnlyIteratorImpl implements ReadOnlyIterator {

	/**
	 * Subclasses may override getIterator, so they read this through getIterator instead of using
	 * the field directly.
	 */
	protected Iterator _iterator;

	public ReadOnlyIteratorImpl(Iterator iterator) {
		setIterator(iterator);
	}

	/**
	 * @see dortanor.framework.shared.util.iterator.ReadOnlyIterator#hasNext()
	 */
	public boolean hasNext() {

		// This goes through getIterator so that a subclass can swap the source it delegates to.
		return getIterator().hasNext();
	}

	/**
	 * @see dortanor.framework.shared.util.iterator.ReadOnlyIterator#next()
	 */
	public Object next() {

		return getIterator().next();
	}

	protected Iterator getIterator() {
		return _iterator;
	}

	private void setIterator(Iterator iterator) {
		if (iterator == null) {
			throw new IllegalArgumentException("Can't set null iterator");
		}
		_iterator = iterator;
	}

	// overriding >>
	/**
	 * Override this method in order to customize readResolve behavior of {@link ReadOnlyIteratorImpl} 
	 */

	protected Object doReadResolve() throws ObjectStreamException {
		// By default the object resolves to itself.
		return this;
	}

}
