// Stand-in for the outside CMDB API: an operation object run by the CMDB; queries keep their result for the caller's getters.
package com.mercury.topaz.cmdb.shared.manage.operation;

import com.mercury.topaz.cmdb.server.manage.CmdbStore;

import java.io.Serializable;

public interface CmdbOperation extends Serializable {

	/** runs the operation against the store of the calling customer */
	void execute(CmdbStore store);
}
