// Stand-in for the outside CMDB API: read-only iterators over collections of the CMDB model.
package com.mercury.topaz.cmdb.shared.util.iterator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class ReadOnlyIteratorFactory {

	/** iterates over a copy, so the collection may change while the iterator is walked */
	public static ReadOnlyIterator create(Collection<?> elements) {
		final Iterator<?> iterator = new ArrayList<Object>(elements).iterator();
		return new ReadOnlyIterator() {
			public boolean hasNext() {
				return iterator.hasNext();
			}

			public Object next() {
				return iterator.next();
			}
		};
	}
}
