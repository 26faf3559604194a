// Stand-in for the outside CMDB API: links by id.
package com.mercury.topaz.cmdb.shared.model.link.impl;

import com.mercury.topaz.cmdb.shared.model.impl.KeyedElements;
import com.mercury.topaz.cmdb.shared.model.link.CmdbLink;
import com.mercury.topaz.cmdb.shared.model.link.CmdbLinks;
import com.mercury.topaz.cmdb.shared.model.link.id.CmdbLinkID;
import com.mercury.topaz.cmdb.shared.util.iterator.ReadOnlyIterator;

class CmdbLinksImpl extends KeyedElements<CmdbLinkID, CmdbLink> implements CmdbLinks {

	public void add(CmdbLink link) {
		put(link.getID(), link);
	}

	public CmdbLink get(CmdbLinkID id) {
		return super.get(id);
	}

	public boolean contains(CmdbLinkID id) {
		return has(id);
	}

	public ReadOnlyIterator getLinksIterator() {
		return iterator();
	}
}
