// Stand-in for the outside CMDB API: runs model updates one after another; one that fails is left out and the others still run.
package com.mercury.topaz.cmdb.shared.model.operation.update.impl.bulk;

import com.mercury.topaz.cmdb.shared.model.operation.update.impl.AbstractModelUpdate;
import com.mercury.topaz.cmdb.shared.model.operation.update.impl.ModelUpdateRun;
import com.mercury.topaz.cmdb.shared.model.operation.update.impl.bulk.info.CmdbModelUpdateBulkInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class ModelUpdateBulksOptimistic extends AbstractModelUpdate {

	private static final Logger LOG = Logger.getLogger(ModelUpdateBulksOptimistic.class);

	private final List<AbstractModelUpdate> _updates = new ArrayList<>();

	public void addOptimisticModelUpdateOperation(AbstractModelUpdate update) {
		_updates.add(update);
	}

	protected void apply(ModelUpdateRun run) {
		for (AbstractModelUpdate update : _updates) {
			try {
				update.applyWhole(run);
			}
			catch (RuntimeException e) {
				LOG.warn("model update " + update.getClass().getName() + " of an optimistic bulk failed and was left out: " + e.getMessage());
			}
		}
	}

	/** what the bulk changed, per class; null before it ran */
	public CmdbModelUpdateBulkInfo getModelUpdateBulkInfo() {
		return getRun() == null ? null : getRun().getInfo();
	}
}
