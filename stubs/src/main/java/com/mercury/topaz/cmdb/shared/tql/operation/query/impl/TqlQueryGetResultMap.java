// Stand-in for the outside CMDB API: the current result of a stored pattern.
package com.mercury.topaz.cmdb.shared.tql.operation.query.impl;

import com.mercury.topaz.cmdb.server.manage.CmdbStore;
import com.mercury.topaz.cmdb.shared.tql.definition.id.CmdbPatternID;
import com.mercury.topaz.cmdb.shared.tql.definition.layout.PatternLayout;
import com.mercury.topaz.cmdb.shared.tql.operation.impl.AbstractTqlOperation;
import com.mercury.topaz.cmdb.shared.tql.operation.impl.TqlEngine;
import com.mercury.topaz.cmdb.shared.tql.operation.impl.TqlRepository;
import com.mercury.topaz.cmdb.shared.tql.result.TqlModifiableResultMap;
import com.mercury.topaz.cmdb.shared.tql.result.TqlResultMap;
import com.mercury.topaz.cmdb.shared.tql.result.chunk.ChunkRequest;

public class TqlQueryGetResultMap extends AbstractTqlOperation {
	private final CmdbPatternID patternId;
	private final PatternLayout layout;
	private TqlResultMap resultMap;
	private ChunkRequest chunkRequest;

	public TqlQueryGetResultMap(CmdbPatternID patternId) {
		this(patternId, null);
	}

	/** A null layout takes the stored pattern's layout. */
	public TqlQueryGetResultMap(CmdbPatternID patternId, PatternLayout layout) {
		this.patternId = patternId;
		this.layout = layout;
	}

	protected void run(TqlRepository repository, CmdbStore store) {
		PatternLayout used = repository.layoutOf(patternId, layout);
		TqlModifiableResultMap result = TqlEngine.toResultMap(repository.match(patternId), used, repository.model());
		result.setVersion(repository.version(patternId));
		resultMap = result;
		chunkRequest = chunksOf(repository, result, used);
	}

	public TqlResultMap getResultMap() {
		return resultMap;
	}

	public boolean isDividedToChunks() {
		return chunkRequest != null;
	}

	/** The request for the first chunk when the result is divided to chunks, else null. */
	public ChunkRequest getChunkRequest() {
		return chunkRequest;
	}
}
