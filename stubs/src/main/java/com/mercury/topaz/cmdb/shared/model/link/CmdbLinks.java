// Stand-in for the outside CMDB API: links, one per id, in the order added.
package com.mercury.topaz.cmdb.shared.model.link;

import com.mercury.topaz.cmdb.shared.model.link.id.CmdbLinkID;
import com.mercury.topaz.cmdb.shared.util.iterator.ReadOnlyIterator;

import java.io.Serializable;

public interface CmdbLinks extends Serializable {

	void add(CmdbLink link);

	CmdbLink get(CmdbLinkID id);

	boolean contains(CmdbLinkID id);

	ReadOnlyIterator getLinksIterator();

	int size();

	boolean isEmpty();
}
