// Stand-in for the outside CMDB API: a pattern node that also returns the sub-graph reachable from each of its objects.
package com.mercury.topaz.cmdb.shared.tql.definition.graph.functions;

import com.mercury.topaz.cmdb.shared.tql.definition.graph.PatternNode;

public interface PatternNodeWithSubGraph extends PatternNode {
	PatternNodeSubGraphParameter getSubGraphParameter();
}
