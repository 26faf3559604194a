// Stand-in for the outside CMDB API: adds configuration items; fails when one is already stored.
package com.mercury.topaz.cmdb.shared.model.operation.update.impl.object.add;

import com.mercury.topaz.cmdb.shared.model.object.CmdbObject;
import com.mercury.topaz.cmdb.shared.model.object.CmdbObjects;
import com.mercury.topaz.cmdb.shared.model.operation.update.impl.AbstractModelUpdate;
import com.mercury.topaz.cmdb.shared.model.operation.update.impl.ModelUpdateRun;

public class ModelUpdateAddObjectsStrict extends AbstractModelUpdate {

	private final CmdbObjects _objects;

	public ModelUpdateAddObjectsStrict(CmdbObject object) {
		_objects = objects(object);
	}

	protected void apply(ModelUpdateRun run) {
		addObjects(run, _objects, Existing.FAIL);
	}
}
