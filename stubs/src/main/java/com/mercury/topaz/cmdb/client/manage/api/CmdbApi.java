// Stand-in for the outside CMDB API: runs operations for the customer named by the context.
package com.mercury.topaz.cmdb.client.manage.api;

import com.mercury.topaz.cmdb.shared.manage.CmdbContext;
import com.mercury.topaz.cmdb.shared.manage.CmdbResponse;
import com.mercury.topaz.cmdb.shared.manage.operation.CmdbOperation;

public interface CmdbApi {

	CmdbResponse executeCMDBOperation(CmdbOperation operation, CmdbContext context);

	/**
	 * The flag asks for the operation to be run synchronously; the in-memory CMDB runs every operation,
	 * and delivers its changes, before the call returns, so it is the same as the call without it.
	 */
	CmdbResponse executeCMDBOperation(CmdbOperation operation, CmdbContext context, boolean synchronous);
}
