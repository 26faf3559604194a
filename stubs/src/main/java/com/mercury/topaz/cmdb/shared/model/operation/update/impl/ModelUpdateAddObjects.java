// Stand-in for the outside CMDB API: adds configuration items; fails when one is already stored.
package com.mercury.topaz.cmdb.shared.model.operation.update.impl;

import com.mercury.topaz.cmdb.shared.model.object.CmdbObjects;

public class ModelUpdateAddObjects extends AbstractModelUpdate {

	private final CmdbObjects _objects;

	public ModelUpdateAddObjects(CmdbObjects objects) {
		_objects = objects;
	}

	protected void apply(ModelUpdateRun run) {
		addObjects(run, _objects, Existing.FAIL);
	}
}
