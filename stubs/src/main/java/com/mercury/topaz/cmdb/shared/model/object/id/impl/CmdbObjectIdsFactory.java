// Stand-in for the outside CMDB API: creates collections of configuration item ids.
package com.mercury.topaz.cmdb.shared.model.object.id.impl;

import com.mercury.topaz.cmdb.shared.model.impl.KeyedElements;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectIds;
import com.mercury.topaz.cmdb.shared.util.iterator.ReadOnlyIterator;

public class CmdbObjectIdsFactory {

	public static CmdbObjectIds create() {
		return new CmdbObjectIdsImpl();
	}

	private static class CmdbObjectIdsImpl extends KeyedElements<CmdbObjectID, CmdbObjectID> implements CmdbObjectIds {

		public void add(CmdbObjectID id) {
			put(id, id);
		}

		public boolean contains(CmdbObjectID id) {
			return has(id);
		}

		public ReadOnlyIterator getIdsIterator() {
			return iterator();
		}
	}
}
