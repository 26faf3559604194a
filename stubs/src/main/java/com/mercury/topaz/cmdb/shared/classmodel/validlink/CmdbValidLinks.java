// Stand-in for the outside CMDB API: a set of valid links.
package com.mercury.topaz.cmdb.shared.classmodel.validlink;

import com.mercury.topaz.cmdb.shared.util.iterator.ReadOnlyIterator;

import java.io.Serializable;

public interface CmdbValidLinks extends Serializable {

	/** iterates over CmdbValidLink */
	ReadOnlyIterator getIterator();
}
