// Stand-in for the outside CMDB API: runs model updates as one; when one fails none of them is kept.
package com.mercury.topaz.cmdb.shared.model.operation.update.impl.bulk;

import com.mercury.topaz.cmdb.shared.model.operation.update.impl.AbstractModelUpdate;
import com.mercury.topaz.cmdb.shared.model.operation.update.impl.ModelUpdateRun;

import java.util.ArrayList;
import java.util.List;

public class ModelUpdateBulksStrict extends AbstractModelUpdate {

	private final List<AbstractModelUpdate> _updates = new ArrayList<>();

	public void addStrictModelUpdateOperation(AbstractModelUpdate update) {
		_updates.add(update);
	}

	protected void apply(ModelUpdateRun run) {
		for (AbstractModelUpdate update : _updates) {
			update.applyWhole(run);
		}
	}
}
