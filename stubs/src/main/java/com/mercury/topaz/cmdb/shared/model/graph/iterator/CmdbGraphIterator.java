// Stand-in for the outside CMDB API: stands on one object of a graph and steps to its children (ends of its links) and parents.
package com.mercury.topaz.cmdb.shared.model.graph.iterator;

import com.mercury.topaz.cmdb.shared.model.object.CmdbObject;

public interface CmdbGraphIterator {

	CmdbObject getCurrentObject();

	boolean hasNextChild();

	/** an iterator standing on the next child of the current object */
	CmdbGraphIterator nextChildIterator();

	boolean hasNextParent();

	/** an iterator standing on the next parent of the current object */
	CmdbGraphIterator nextParentIterator();
}
