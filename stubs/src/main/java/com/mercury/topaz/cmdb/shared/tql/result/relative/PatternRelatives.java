// Stand-in for the outside CMDB API: for each trigger object, the objects of the affected nodes joined to it in a pattern result.
package com.mercury.topaz.cmdb.shared.tql.result.relative;

import com.mercury.topaz.cmdb.shared.util.iterator.ReadOnlyIterator;

import java.io.Serializable;

public interface PatternRelatives extends Serializable {
	/** A TqlResultMap per trigger object: the trigger object under the trigger node, and the affected nodes' objects. */
	ReadOnlyIterator getRelativesIterator();
}
