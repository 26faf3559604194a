// Stand-in for the outside CMDB API: asks for one chunk of a result too big to be handed out whole.
package com.mercury.topaz.cmdb.shared.tql.result.chunk;

import java.io.Serializable;

public interface ChunkRequest extends Serializable {
	/** True while a chunk follows the one this request asks for. */
	boolean hasNext();

	/** The request for the following chunk. */
	ChunkRequest next();
}
