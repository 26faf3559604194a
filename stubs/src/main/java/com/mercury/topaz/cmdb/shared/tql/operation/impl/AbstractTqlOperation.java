// Stand-in for the outside CMDB API: base of the TQL operations, run on the repository of the calling customer.
package com.mercury.topaz.cmdb.shared.tql.operation.impl;

import com.mercury.topaz.cmdb.server.manage.CmdbStore;
import com.mercury.topaz.cmdb.shared.manage.operation.impl.AbstractCmdbOperation;
import com.mercury.topaz.cmdb.shared.tql.definition.layout.PatternLayout;
import com.mercury.topaz.cmdb.shared.tql.result.TqlResultMap;
import com.mercury.topaz.cmdb.shared.tql.result.chunk.ChunkRequest;

public abstract class AbstractTqlOperation extends AbstractCmdbOperation {
	public void execute(CmdbStore store) {
		run(TqlRepository.of(store), store);
	}

	protected abstract void run(TqlRepository repository, CmdbStore store);

	/** A request for the first chunk of the result when it is too big to be handed out whole, else null. */
	protected static ChunkRequest chunksOf(TqlRepository repository, TqlResultMap result, PatternLayout layout) {
		if (result.size() <= TqlRepository.CHUNK_SIZE) {
			return null;
		}
		int count = (result.size() + TqlRepository.CHUNK_SIZE - 1) / TqlRepository.CHUNK_SIZE;
		return new Chunk(repository.keepChunked(result), 0, count);
	}

	/** The request for chunk index of count chunks of a kept result. */
	public static final class Chunk implements ChunkRequest {
		private final long id;
		private final int index;
		private final int count;

		Chunk(long id, int index, int count) {
			this.id = id;
			this.index = index;
			this.count = count;
		}

		public boolean hasNext() {
			return index + 1 < count;
		}

		public ChunkRequest next() {
			return new Chunk(id, index + 1, count);
		}

		public long getId() {
			return id;
		}

		public int getIndex() {
			return index;
		}

		public String toString() {
			return "chunk " + (index + 1) + " of " + count + " of result " + id;
		}
	}
}
