// Stand-in for the outside CMDB API: a set of classes of the class model.
package com.mercury.topaz.cmdb.shared.classmodel.cmdbclass;

import com.mercury.topaz.cmdb.shared.util.iterator.ReadOnlyIterator;

import java.io.Serializable;

public interface CmdbClasses extends Serializable {

	/** iterates over CmdbClass */
	ReadOnlyIterator getIterator();
}
