// Stand-in for the outside CMDB API: evaluates a pattern that need not be stored and returns its result map (and graph).
package com.mercury.topaz.cmdb.shared.tql.operation.query.impl;

import com.mercury.topaz.cmdb.server.manage.CmdbStore;
import com.mercury.topaz.cmdb.shared.model.graph.CmdbGraph;
import com.mercury.topaz.cmdb.shared.tql.definition.Pattern;
import com.mercury.topaz.cmdb.shared.tql.definition.layout.PatternLayout;
import com.mercury.topaz.cmdb.shared.tql.operation.impl.AbstractTqlOperation;
import com.mercury.topaz.cmdb.shared.tql.operation.impl.TqlEngine;
import com.mercury.topaz.cmdb.shared.tql.operation.impl.TqlRepository;
import com.mercury.topaz.cmdb.shared.tql.result.TqlResultMap;
import com.mercury.topaz.cmdb.shared.tql.result.chunk.ChunkRequest;

public class TqlQueryGetAdHocMap extends AbstractTqlOperation {
	private final Pattern pattern;
	private final PatternLayout layout;
	private TqlResultMap resultMap;
	private CmdbGraph resultGraph;
	private ChunkRequest chunkRequest;

	/** A null layout takes the pattern's own layout. */
	public TqlQueryGetAdHocMap(Pattern pattern, PatternLayout layout) {
		this.pattern = pattern;
		this.layout = layout;
	}

	protected void run(TqlRepository repository, CmdbStore store) {
		TqlEngine.Match match = repository.match(pattern);
		PatternLayout used = layout != null ? layout : pattern.getLayout();
		resultMap = TqlEngine.toResultMap(match, used, repository.model());
		resultGraph = TqlEngine.toGraph(match, used, repository.model());
		chunkRequest = chunksOf(repository, resultMap, used);
	}

	public TqlResultMap getResultMap() {
		return resultMap;
	}

	public CmdbGraph getResultGraph() {
		return resultGraph;
	}

	public boolean isDividedToChunks() {
		return chunkRequest != null;
	}

	/** The request for the first chunk when the result is divided to chunks, else null. */
	public ChunkRequest getChunkRequest() {
		return chunkRequest;
	}
}
