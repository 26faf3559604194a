// Stand-in for the outside CMDB API: configuration items, one per id, in the order added.
package com.mercury.topaz.cmdb.shared.model.object;

import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;
import com.mercury.topaz.cmdb.shared.util.iterator.ReadOnlyIterator;

import java.io.Serializable;

public interface CmdbObjects extends Serializable {

	void add(CmdbObject object);

	CmdbObject get(CmdbObjectID id);

	boolean contains(CmdbObjectID id);

	ReadOnlyIterator getObjectsIterator();

	int size();

	boolean isEmpty();
}
