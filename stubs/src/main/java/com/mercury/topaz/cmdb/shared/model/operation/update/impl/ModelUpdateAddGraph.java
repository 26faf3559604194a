// Stand-in for the outside CMDB API: adds the configuration items and links of a graph; fails when one is already stored.
package com.mercury.topaz.cmdb.shared.model.operation.update.impl;

import com.mercury.topaz.cmdb.shared.model.graph.CmdbGraph;

public class ModelUpdateAddGraph extends AbstractModelUpdate {

	private final CmdbGraph _graph;

	public ModelUpdateAddGraph(CmdbGraph graph) {
		_graph = graph;
	}

	protected void apply(ModelUpdateRun run) {
		addObjects(run, _graph.getObjects(), Existing.FAIL);
		addLinks(run, _graph.getLinks(), Existing.FAIL, false);
	}
}
