// Stand-in for the outside CMDB API: one step of a sub-graph walk, source node, link, target node.
package com.mercury.topaz.cmdb.shared.tql.definition.triple;

import com.mercury.topaz.cmdb.shared.tql.definition.graph.PatternLink;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.PatternNode;

import java.io.Serializable;

public interface PatternTriple extends Serializable {
	PatternNode getSource();

	PatternLink getLink();

	PatternNode getTarget();
}
