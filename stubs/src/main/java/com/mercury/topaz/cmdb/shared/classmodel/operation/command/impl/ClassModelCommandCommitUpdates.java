// Stand-in for the outside CMDB API: commits the class-model updates staged for the customer and notifies its class-model listeners.
package com.mercury.topaz.cmdb.shared.classmodel.operation.command.impl;

import com.mercury.topaz.cmdb.server.manage.CmdbStore;
import com.mercury.topaz.cmdb.shared.classmodel.impl.ClassModels;
import com.mercury.topaz.cmdb.shared.manage.operation.impl.AbstractCmdbOperation;

public class ClassModelCommandCommitUpdates extends AbstractCmdbOperation {

	private static final long serialVersionUID = 1L;

	public ClassModelCommandCommitUpdates() {
	}

	public void execute(CmdbStore store) {
		ClassModels.commit(store);
	}
}
