// Stand-in for the outside CMDB API: a pattern node whose links condition can be changed.
package com.mercury.topaz.cmdb.shared.tql.definition.graph;

import com.mercury.topaz.cmdb.shared.tql.definition.graph.condition.ModifiableNodeLinksCondition;

public interface ModifiablePatternNode extends PatternNode {
	ModifiableNodeLinksCondition getModifiableLinksCondition();

	void setLinksCondition(ModifiableNodeLinksCondition condition);
}
