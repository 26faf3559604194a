// Stand-in for the outside CMDB API: the objects within some link steps of an object, with the links between, over the whole CMDB or a stored pattern's result.
package com.mercury.topaz.cmdb.shared.tql.operation.query.impl;

import com.mercury.topaz.cmdb.server.manage.CmdbStore;
import com.mercury.topaz.cmdb.shared.model.graph.CmdbGraph;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;
import com.mercury.topaz.cmdb.shared.tql.definition.id.CmdbPatternID;
import com.mercury.topaz.cmdb.shared.tql.definition.layout.ElementLayout;
import com.mercury.topaz.cmdb.shared.tql.operation.impl.AbstractTqlOperation;
import com.mercury.topaz.cmdb.shared.tql.operation.impl.TqlEngine;
import com.mercury.topaz.cmdb.shared.tql.operation.impl.TqlRepository;

public class TqlQueryGetNeighborsGraph extends AbstractTqlOperation {
	private final CmdbPatternID patternId;
	private final CmdbObjectID objectId;
	private final int level;
	private final ElementLayout layout;
	private CmdbGraph resultGraph;

	public TqlQueryGetNeighborsGraph(CmdbObjectID objectId, int level, ElementLayout layout) {
		this(null, objectId, level, layout);
	}

	public TqlQueryGetNeighborsGraph(CmdbPatternID patternId, CmdbObjectID objectId, int level, ElementLayout layout) {
		this.patternId = patternId;
		this.objectId = objectId;
		this.level = level;
		this.layout = layout;
	}

	protected void run(TqlRepository repository, CmdbStore store) {
		TqlEngine.Universe universe = patternId == null ? TqlEngine.Universe.of(store) : TqlEngine.Universe.of(repository.match(patternId));
		resultGraph = TqlEngine.neighbours(universe, objectId, level, layout, repository.model());
	}

	public CmdbGraph getResultGraph() {
		return resultGraph;
	}
}
