// Stand-in for the outside CMDB API: adds new configuration items and updates stored ones.
package com.mercury.topaz.cmdb.shared.model.operation.update.impl.object.add;

import com.mercury.topaz.cmdb.shared.model.object.CmdbObject;
import com.mercury.topaz.cmdb.shared.model.object.CmdbObjects;
import com.mercury.topaz.cmdb.shared.model.operation.update.impl.AbstractModelUpdate;
import com.mercury.topaz.cmdb.shared.model.operation.update.impl.ModelUpdateRun;

public class ModelUpdateAddOrUpdateObjects extends AbstractModelUpdate {

	private final CmdbObjects _objects;

	public ModelUpdateAddOrUpdateObjects(CmdbObject object) {
		_objects = objects(object);
	}

	public ModelUpdateAddOrUpdateObjects(CmdbObjects objects) {
		_objects = objects;
	}

	protected void apply(ModelUpdateRun run) {
		addObjects(run, _objects, Existing.UPDATE);
	}
}
