// Stand-in for the outside CMDB API: the data items of a qualifier or an enum entry, in order.
package com.mercury.topaz.cmdb.shared.classmodel.base.dataitem;

import com.mercury.topaz.cmdb.shared.util.iterator.ReadOnlyIterator;

import java.io.Serializable;

public interface DataItems extends Serializable {

	/** iterates over DataItem */
	ReadOnlyIterator getIterator();
}
