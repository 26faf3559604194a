// Stand-in for the outside CMDB API: a node of a TQL pattern graph.
package com.mercury.topaz.cmdb.shared.tql.definition.graph;

import com.mercury.topaz.cmdb.shared.tql.definition.graph.condition.ModifiableNodeLinksCondition;

public interface PatternNode extends PatternElement {
	/** Null when the node puts no condition on its links. */
	ModifiableNodeLinksCondition getLinksCondition();
}
