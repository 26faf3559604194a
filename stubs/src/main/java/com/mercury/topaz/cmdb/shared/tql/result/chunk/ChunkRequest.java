// Stand-in for the outside CMDB API: TQL ChunkRequest.
package com.mercury.topaz.cmdb.shared.tql.result.chunk;

public interface ChunkRequest {
}
