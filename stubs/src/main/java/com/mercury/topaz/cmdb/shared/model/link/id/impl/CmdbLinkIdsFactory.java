// Stand-in for the outside CMDB API: creates collections of link ids.
package com.mercury.topaz.cmdb.shared.model.link.id.impl;

import com.mercury.topaz.cmdb.shared.model.impl.KeyedElements;
import com.mercury.topaz.cmdb.shared.model.link.id.CmdbLinkID;
import com.mercury.topaz.cmdb.shared.model.link.id.CmdbLinkIds;
import com.mercury.topaz.cmdb.shared.util.iterator.ReadOnlyIterator;

public class CmdbLinkIdsFactory {

	public static CmdbLinkIds create() {
		return new CmdbLinkIdsImpl();
	}

	private static class CmdbLinkIdsImpl extends KeyedElements<CmdbLinkID, CmdbLinkID> implements CmdbLinkIds {

		public void add(CmdbLinkID id) {
			put(id, id);
		}

		public boolean contains(CmdbLinkID id) {
			return has(id);
		}

		public ReadOnlyIterator getIdsIterator() {
			return iterator();
		}
	}
}
