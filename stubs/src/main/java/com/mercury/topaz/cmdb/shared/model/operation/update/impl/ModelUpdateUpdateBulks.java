// Stand-in for the outside CMDB API: runs a list of model updates as one; when one fails none of them is kept.
package com.mercury.topaz.cmdb.shared.model.operation.update.impl;

import java.util.List;

public class ModelUpdateUpdateBulks extends AbstractModelUpdate {

	private final List _updates;

	/** the list holds model updates */
	public ModelUpdateUpdateBulks(List updates) {
		_updates = updates;
	}

	protected void apply(ModelUpdateRun run) {
		for (Object update : _updates) {
			((AbstractModelUpdate) update).applyWhole(run);
		}
	}
}
