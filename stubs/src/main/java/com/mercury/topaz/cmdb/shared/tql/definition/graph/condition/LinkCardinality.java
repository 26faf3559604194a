// Stand-in for the outside CMDB API: how many links of one pattern link an object of a node must have.
package com.mercury.topaz.cmdb.shared.tql.definition.graph.condition;

import com.mercury.topaz.cmdb.shared.tql.definition.id.PatternElementNumber;

import java.io.Serializable;

public interface LinkCardinality extends Serializable {
	PatternElementNumber getLinkNumber();

	int getMin();

	/** -1 for no upper bound. */
	int getMax();
}
