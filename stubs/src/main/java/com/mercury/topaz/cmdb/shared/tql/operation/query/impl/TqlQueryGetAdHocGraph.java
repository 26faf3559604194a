// Stand-in for the outside CMDB API: evaluates a pattern that need not be stored and returns its result as one graph.
package com.mercury.topaz.cmdb.shared.tql.operation.query.impl;

import com.mercury.topaz.cmdb.server.manage.CmdbStore;
import com.mercury.topaz.cmdb.shared.model.graph.CmdbGraph;
import com.mercury.topaz.cmdb.shared.tql.definition.Pattern;
import com.mercury.topaz.cmdb.shared.tql.definition.layout.PatternLayout;
import com.mercury.topaz.cmdb.shared.tql.operation.impl.AbstractTqlOperation;
import com.mercury.topaz.cmdb.shared.tql.operation.impl.TqlEngine;
import com.mercury.topaz.cmdb.shared.tql.operation.impl.TqlRepository;

public class TqlQueryGetAdHocGraph extends AbstractTqlOperation {
	private final Pattern pattern;
	private final PatternLayout layout;
	private CmdbGraph resultGraph;

	/** A null layout takes the pattern's own layout. */
	public TqlQueryGetAdHocGraph(Pattern pattern, PatternLayout layout) {
		this.pattern = pattern;
		this.layout = layout;
	}

	protected void run(TqlRepository repository, CmdbStore store) {
		resultGraph = TqlEngine.toGraph(repository.match(pattern), layout != null ? layout : pattern.getLayout(), repository.model());
	}

	public CmdbGraph getResultGraph() {
		return resultGraph;
	}
}
