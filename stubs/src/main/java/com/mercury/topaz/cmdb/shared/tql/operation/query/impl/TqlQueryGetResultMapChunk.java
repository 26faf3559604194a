// Stand-in for the outside CMDB API: one chunk of a result that was too big to be handed out whole.
package com.mercury.topaz.cmdb.shared.tql.operation.query.impl;

import com.mercury.topaz.cmdb.server.manage.CmdbStore;
import com.mercury.topaz.cmdb.shared.model.link.CmdbLink;
import com.mercury.topaz.cmdb.shared.model.object.CmdbObject;
import com.mercury.topaz.cmdb.shared.tql.definition.layout.PatternLayout;
import com.mercury.topaz.cmdb.shared.tql.operation.impl.AbstractTqlOperation;
import com.mercury.topaz.cmdb.shared.tql.operation.impl.ResultSlicer;
import com.mercury.topaz.cmdb.shared.tql.operation.impl.TqlRepository;
import com.mercury.topaz.cmdb.shared.tql.result.TqlModifiableResultMap;
import com.mercury.topaz.cmdb.shared.tql.result.TqlResultMap;
import com.mercury.topaz.cmdb.shared.tql.result.chunk.ChunkRequest;
import com.mercury.topaz.cmdb.shared.tql.result.impl.TqlResultFactory;
import com.mercury.topaz.cmdb.shared.tql.result.resultentry.CmdbLinkResultEntry;
import com.mercury.topaz.cmdb.shared.tql.result.resultentry.CmdbObjectResultEntry;
import com.mercury.topaz.cmdb.shared.util.iterator.ReadOnlyIterator;

public class TqlQueryGetResultMapChunk extends AbstractTqlOperation {
	private final ChunkRequest chunkRequest;
	private final PatternLayout layout;
	private TqlResultMap resultMap;

	public TqlQueryGetResultMapChunk(ChunkRequest chunkRequest) {
		this(chunkRequest, null);
	}

	/** A layout given here is laid over the chunk, which already has the layout of the query that made it. */
	public TqlQueryGetResultMapChunk(ChunkRequest chunkRequest, PatternLayout layout) {
		this.chunkRequest = chunkRequest;
		this.layout = layout;
	}

	protected void run(TqlRepository repository, CmdbStore store) {
		AbstractTqlOperation.Chunk chunk = (AbstractTqlOperation.Chunk) chunkRequest;
		TqlModifiableResultMap result = repository.chunk(chunk.getId(), chunk.getIndex());
		if (layout != null) {
			TqlModifiableResultMap laidOut = TqlResultFactory.createModifiableResultMap();
			for (ReadOnlyIterator it = result.getObjectResultEntryIterator(); it.hasNext();) {
				CmdbObjectResultEntry entry = (CmdbObjectResultEntry) it.next();
				for (ReadOnlyIterator objects = entry.getObjects().getObjectsIterator(); objects.hasNext();) {
					ResultSlicer.add(laidOut, entry.getElementNumber(), (CmdbObject) objects.next(), layout, repository.model());
				}
			}
			for (ReadOnlyIterator it = result.getLinkResultEntryIterator(); it.hasNext();) {
				CmdbLinkResultEntry entry = (CmdbLinkResultEntry) it.next();
				for (ReadOnlyIterator links = entry.getLinks().getLinksIterator(); links.hasNext();) {
					ResultSlicer.add(laidOut, entry.getElementNumber(), (CmdbLink) links.next(), layout, repository.model());
				}
			}
			laidOut.setVersion(result.getCmdbVersion());
			result = laidOut;
		}
		resultMap = result;
	}

	public TqlResultMap getResultMap() {
		return resultMap;
	}
}
