// Stand-in for the outside CMDB API: a TQL pattern (name, group, graph, default layout, state, data source, version).
package com.mercury.topaz.cmdb.shared.tql.definition;

import com.mercury.topaz.cmdb.shared.tql.definition.graph.PatternGraph;
import com.mercury.topaz.cmdb.shared.tql.definition.group.PatternGroupId;
import com.mercury.topaz.cmdb.shared.tql.definition.id.CmdbPatternID;
import com.mercury.topaz.cmdb.shared.tql.definition.layout.PatternLayout;
import com.mercury.topaz.cmdb.shared.tql.result.version.CmdbVersion;

import java.io.Serializable;

public interface Pattern extends Serializable {
	CmdbPatternID getID();

	String getName();

	Description getDescription();

	PatternGroupId getGroupId();

	PatternGraph getPatternGraph();

	/** The default layout; null when none was set. */
	PatternLayout getLayout();

	PatternState getState();

	PatternDataSource getDataSource();

	/** Counts the stored definitions of the pattern: 1 when created, one more with each update. */
	CmdbVersion.Version getPatternVersion();

	/** A modifiable copy. */
	ModifiablePattern toModifiablePattern();

	/** The description of a pattern. */
	interface Description extends Serializable {
		String getDescription();
	}
}
