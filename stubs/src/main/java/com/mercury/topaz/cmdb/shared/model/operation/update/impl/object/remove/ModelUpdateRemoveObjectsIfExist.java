// Stand-in for the outside CMDB API: removes the given configuration items that are stored, with their links.
package com.mercury.topaz.cmdb.shared.model.operation.update.impl.object.remove;

import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectIds;
import com.mercury.topaz.cmdb.shared.model.object.id.impl.CmdbObjectIdsFactory;
import com.mercury.topaz.cmdb.shared.model.operation.update.impl.AbstractModelUpdate;
import com.mercury.topaz.cmdb.shared.model.operation.update.impl.ModelUpdateRun;
import com.mercury.topaz.cmdb.shared.util.iterator.ReadOnlyIterator;

public class ModelUpdateRemoveObjectsIfExist extends AbstractModelUpdate {

	private final CmdbObjectIds _ids;

	public ModelUpdateRemoveObjectsIfExist(CmdbObjectID id) {
		_ids = CmdbObjectIdsFactory.create();
		_ids.add(id);
	}

	public ModelUpdateRemoveObjectsIfExist(CmdbObjectIds ids) {
		_ids = ids;
	}

	protected void apply(ModelUpdateRun run) {
		for (ReadOnlyIterator it = _ids.getIdsIterator(); it.hasNext();) {
			CmdbObjectID id = (CmdbObjectID) it.next();
			if (run.hasObject(id)) {
				run.removeObject(id);
			}
		}
	}
}
