// Stand-in for the outside CMDB API: one instance of a pattern result: the objects and links joined to one object of a node.
package com.mercury.topaz.cmdb.shared.tql.result.instance;

import com.mercury.topaz.cmdb.shared.util.iterator.ReadOnlyIterator;

import java.io.Serializable;

public interface PatternInstance extends Serializable {
	/** CmdbObjectResultEntry for each node element of the instance. */
	ReadOnlyIterator getObjectResultEntryIterator();

	/** CmdbLinkResultEntry for each link element of the instance. */
	ReadOnlyIterator getLinkResultEntryIterator();
}
