// Stand-in for the outside CMDB API: a list of changes.
package com.mercury.topaz.cmdb.shared.change.impl;

import com.mercury.topaz.cmdb.shared.change.CmdbChange;
import com.mercury.topaz.cmdb.shared.change.CmdbChanges;
import com.mercury.topaz.cmdb.shared.util.iterator.ReadOnlyIterator;
import com.mercury.topaz.cmdb.shared.util.iterator.ReadOnlyIteratorFactory;

import java.util.ArrayList;
import java.util.List;

public class CmdbChangesImpl implements CmdbChanges {

	private final List<CmdbChange> _changes = new ArrayList<>();

	public void add(CmdbChange change) {
		_changes.add(change);
	}

	public ReadOnlyIterator getChangesIterator() {
		return ReadOnlyIteratorFactory.create(_changes);
	}

	public boolean isEmpty() {
		return _changes.isEmpty();
	}

	public int size() {
		return _changes.size();
	}

	public String toString() {
		return _changes.toString();
	}
}
