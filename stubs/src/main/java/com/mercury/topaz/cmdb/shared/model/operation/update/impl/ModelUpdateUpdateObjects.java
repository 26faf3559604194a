// Stand-in for the outside CMDB API: updates stored configuration items; fails when one is missing.
package com.mercury.topaz.cmdb.shared.model.operation.update.impl;

import com.mercury.topaz.cmdb.shared.model.object.CmdbObjects;

public class ModelUpdateUpdateObjects extends AbstractModelUpdate {

	private final CmdbObjects _objects;

	public ModelUpdateUpdateObjects(CmdbObjects objects) {
		_objects = objects;
	}

	protected void apply(ModelUpdateRun run) {
		updateObjects(run, _objects);
	}
}
