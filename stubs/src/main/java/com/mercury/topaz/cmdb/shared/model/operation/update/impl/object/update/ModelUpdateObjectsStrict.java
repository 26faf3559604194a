// Stand-in for the outside CMDB API: updates stored configuration items; fails when one is missing.
package com.mercury.topaz.cmdb.shared.model.operation.update.impl.object.update;

import com.mercury.topaz.cmdb.shared.model.object.CmdbObject;
import com.mercury.topaz.cmdb.shared.model.object.CmdbObjects;
import com.mercury.topaz.cmdb.shared.model.operation.update.impl.AbstractModelUpdate;
import com.mercury.topaz.cmdb.shared.model.operation.update.impl.ModelUpdateRun;

public class ModelUpdateObjectsStrict extends AbstractModelUpdate {

	private final CmdbObjects _objects;

	public ModelUpdateObjectsStrict(CmdbObject object) {
		_objects = objects(object);
	}

	protected void apply(ModelUpdateRun run) {
		updateObjects(run, _objects);
	}
}
