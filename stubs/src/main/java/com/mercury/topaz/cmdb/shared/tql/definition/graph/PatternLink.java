// Stand-in for the outside CMDB API: a link of a TQL pattern graph, from its end1 node to its end2 node.
package com.mercury.topaz.cmdb.shared.tql.definition.graph;

import com.mercury.topaz.cmdb.shared.tql.definition.id.PatternElementNumber;

public interface PatternLink extends PatternElement {
	PatternElementNumber getEnd1Number();

	PatternElementNumber getEnd2Number();
}
