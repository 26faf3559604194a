// Stand-in for the outside CMDB API: the steps a sub-graph walk may take.
package com.mercury.topaz.cmdb.shared.tql.definition.triple;

import java.io.Serializable;
import java.util.Iterator;

public interface PatternTriplets extends Serializable {
	void add(PatternTriple triple);

	Iterator getIterator();
}
