// Stand-in for the outside CMDB API: link ids, each once, in the order added.
package com.mercury.topaz.cmdb.shared.model.link.id;

import com.mercury.topaz.cmdb.shared.util.iterator.ReadOnlyIterator;

import java.io.Serializable;

public interface CmdbLinkIds extends Serializable {

	void add(CmdbLinkID id);

	boolean contains(CmdbLinkID id);

	ReadOnlyIterator getIdsIterator();

	int size();

	boolean isEmpty();
}
