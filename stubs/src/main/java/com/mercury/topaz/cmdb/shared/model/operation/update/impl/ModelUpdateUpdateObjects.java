// Stand-in for the outside CMDB API: updates stored configuration items and adds missing ones (the Strict variant fails on a missing one).
package com.mercury.topaz.cmdb.shared.model.operation.update.impl;

import com.mercury.topaz.cmdb.shared.model.object.CmdbObjects;

public class ModelUpdateUpdateObjects extends AbstractModelUpdate {

	private final CmdbObjects _objects;

	public ModelUpdateUpdateObjects(CmdbObjects objects) {
		_objects = objects;
	}

	protected void apply(ModelUpdateRun run) {
		addObjects(run, _objects, Existing.UPDATE);
	}
}
