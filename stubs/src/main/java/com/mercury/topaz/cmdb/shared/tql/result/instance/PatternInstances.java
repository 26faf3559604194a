// Stand-in for the outside CMDB API: the instances of a pattern result.
package com.mercury.topaz.cmdb.shared.tql.result.instance;

import com.mercury.topaz.cmdb.shared.util.iterator.ReadOnlyIterator;

import java.io.Serializable;

public interface PatternInstances extends Serializable {
	ReadOnlyIterator getInstancesIterator();
}
