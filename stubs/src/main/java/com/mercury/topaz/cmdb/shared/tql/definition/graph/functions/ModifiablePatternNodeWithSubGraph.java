// Stand-in for the outside CMDB API: a sub-graph pattern node whose links condition can be changed.
package com.mercury.topaz.cmdb.shared.tql.definition.graph.functions;

import com.mercury.topaz.cmdb.shared.tql.definition.graph.ModifiablePatternNode;

public interface ModifiablePatternNodeWithSubGraph extends PatternNodeWithSubGraph, ModifiablePatternNode {
}
