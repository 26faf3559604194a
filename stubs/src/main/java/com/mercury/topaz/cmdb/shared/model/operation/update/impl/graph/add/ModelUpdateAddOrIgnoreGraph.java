// Stand-in for the outside CMDB API: adds the configuration items and links of a graph that are not stored yet; links with a missing end are left out.
package com.mercury.topaz.cmdb.shared.model.operation.update.impl.graph.add;

import com.mercury.topaz.cmdb.shared.model.graph.CmdbGraph;
import com.mercury.topaz.cmdb.shared.model.operation.update.impl.AbstractModelUpdate;
import com.mercury.topaz.cmdb.shared.model.operation.update.impl.ModelUpdateRun;

public class ModelUpdateAddOrIgnoreGraph extends AbstractModelUpdate {

	private final CmdbGraph _graph;

	public ModelUpdateAddOrIgnoreGraph(CmdbGraph graph) {
		_graph = graph;
	}

	protected void apply(ModelUpdateRun run) {
		addObjects(run, _graph.getObjects(), Existing.IGNORE);
		addLinks(run, _graph.getLinks(), Existing.IGNORE, true);
	}
}
