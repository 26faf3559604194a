// Stand-in for the outside CMDB API: a pattern graph that can be built up.
package com.mercury.topaz.cmdb.shared.tql.definition.graph;

import com.mercury.topaz.cmdb.shared.tql.definition.id.PatternElementNumber;

public interface ModifiablePatternGraph extends PatternGraph {
	void addNode(PatternNode node);

	void addLink(PatternLink link);

	ModifiablePatternNode getModifiableNode(PatternElementNumber number);
}
