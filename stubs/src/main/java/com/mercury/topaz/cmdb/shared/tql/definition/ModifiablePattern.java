// Stand-in for the outside CMDB API: a TQL pattern that can be changed before it is stored.
package com.mercury.topaz.cmdb.shared.tql.definition;

import com.mercury.topaz.cmdb.shared.tql.definition.graph.ModifiablePatternGraph;
import com.mercury.topaz.cmdb.shared.tql.definition.layout.PatternLayout;

public interface ModifiablePattern extends Pattern {
	ModifiablePatternGraph getModifiableGraph();

	void setDefaultLayout(PatternLayout layout);

	void setState(PatternState state);

	void setDataSource(PatternDataSource dataSource);
}
