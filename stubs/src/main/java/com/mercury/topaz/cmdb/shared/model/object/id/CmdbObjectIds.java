// Stand-in for the outside CMDB API: configuration item ids, each once, in the order added.
package com.mercury.topaz.cmdb.shared.model.object.id;

import com.mercury.topaz.cmdb.shared.util.iterator.ReadOnlyIterator;

import java.io.Serializable;

public interface CmdbObjectIds extends Serializable {

	void add(CmdbObjectID id);

	boolean contains(CmdbObjectID id);

	ReadOnlyIterator getIdsIterator();

	int size();

	boolean isEmpty();
}
