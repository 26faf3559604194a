// Stand-in for the outside CMDB API: configuration items by id.
package com.mercury.topaz.cmdb.shared.model.object.impl;

import com.mercury.topaz.cmdb.shared.model.impl.KeyedElements;
import com.mercury.topaz.cmdb.shared.model.object.CmdbObject;
import com.mercury.topaz.cmdb.shared.model.object.CmdbObjects;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;
import com.mercury.topaz.cmdb.shared.util.iterator.ReadOnlyIterator;

class CmdbObjectsImpl extends KeyedElements<CmdbObjectID, CmdbObject> implements CmdbObjects {

	public void add(CmdbObject object) {
		put(object.getID(), object);
	}

	public CmdbObject get(CmdbObjectID id) {
		return super.get(id);
	}

	public boolean contains(CmdbObjectID id) {
		return has(id);
	}

	public ReadOnlyIterator getObjectsIterator() {
		return iterator();
	}
}
