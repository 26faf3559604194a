// Stand-in for the outside CMDB API: adds one configuration item; fails when it is already stored.
package com.mercury.topaz.cmdb.shared.model.operation.update.impl;

import com.mercury.topaz.cmdb.shared.model.object.CmdbObject;
import com.mercury.topaz.cmdb.shared.model.object.CmdbObjects;

public class ModelUpdateAddObject extends AbstractModelUpdate {

	private final CmdbObjects _objects;

	public ModelUpdateAddObject(CmdbObject object) {
		_objects = objects(object);
	}

	protected void apply(ModelUpdateRun run) {
		addObjects(run, _objects, Existing.FAIL);
	}
}
