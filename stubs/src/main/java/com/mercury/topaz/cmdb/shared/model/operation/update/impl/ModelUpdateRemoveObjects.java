// Stand-in for the outside CMDB API: removes stored configuration items with their links; fails when one is missing.
package com.mercury.topaz.cmdb.shared.model.operation.update.impl;

import com.mercury.topaz.cmdb.shared.base.CmdbException;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectIds;
import com.mercury.topaz.cmdb.shared.model.object.id.impl.CmdbObjectIdsFactory;
import com.mercury.topaz.cmdb.shared.util.iterator.ReadOnlyIterator;

public class ModelUpdateRemoveObjects extends AbstractModelUpdate {

	private final CmdbObjectIds _ids;

	public ModelUpdateRemoveObjects(CmdbObjectID id) {
		_ids = CmdbObjectIdsFactory.create();
		_ids.add(id);
	}

	public ModelUpdateRemoveObjects(CmdbObjectIds ids) {
		_ids = ids;
	}

	protected void apply(ModelUpdateRun run) {
		for (ReadOnlyIterator it = _ids.getIdsIterator(); it.hasNext();) {
			CmdbObjectID id = (CmdbObjectID) it.next();
			if (!run.hasObject(id)) {
				throw new CmdbException("object " + id + " is not in the CMDB");
			}
			run.removeObject(id);
		}
	}
}
