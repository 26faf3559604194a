// Stand-in for the outside CMDB API: a collection of TQL patterns.
package com.mercury.topaz.cmdb.shared.tql.definition;

import com.mercury.topaz.cmdb.shared.util.iterator.ReadOnlyIterator;

import java.io.Serializable;

public interface Patterns extends Serializable {
	ReadOnlyIterator getIterator();

	int size();
}
