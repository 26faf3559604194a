// Stand-in for the outside CMDB API: the changes of one publish, in the order they were made.
package com.mercury.topaz.cmdb.shared.change;

import com.mercury.topaz.cmdb.shared.util.iterator.ReadOnlyIterator;

import java.io.Serializable;

public interface CmdbChanges extends Serializable {

	void add(CmdbChange change);

	ReadOnlyIterator getChangesIterator();

	boolean isEmpty();

	int size();
}
