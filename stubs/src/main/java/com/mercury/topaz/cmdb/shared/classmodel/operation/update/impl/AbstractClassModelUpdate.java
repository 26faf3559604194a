// Stand-in for the outside CMDB API: base of the class-model updates; running one stages it until ClassModelCommandCommitUpdates.
package com.mercury.topaz.cmdb.shared.classmodel.operation.update.impl;

import com.mercury.topaz.cmdb.server.manage.CmdbStore;
import com.mercury.topaz.cmdb.shared.classmodel.impl.ClassModels;
import com.mercury.topaz.cmdb.shared.classmodel.impl.CmdbClassModelImpl;
import com.mercury.topaz.cmdb.shared.manage.operation.impl.AbstractCmdbOperation;

public abstract class AbstractClassModelUpdate extends AbstractCmdbOperation {

	private static final long serialVersionUID = 1L;

	public void execute(CmdbStore store) {
		ClassModels.stage(store, this);
	}

	/** makes the change in the model (called by the commit) */
	public abstract void applyTo(CmdbClassModelImpl model);
}
