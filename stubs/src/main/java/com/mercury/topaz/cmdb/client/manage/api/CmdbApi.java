// Stand-in for the outside CMDB API: runs operations for the customer named by the context.
package com.mercury.topaz.cmdb.client.manage.api;

import com.mercury.topaz.cmdb.shared.manage.CmdbContext;
import com.mercury.topaz.cmdb.shared.manage.CmdbResponse;
import com.mercury.topaz.cmdb.shared.manage.operation.CmdbOperation;

public interface CmdbApi {

	CmdbResponse executeCMDBOperation(CmdbOperation operation, CmdbContext context);
}
