// Stand-in for the outside CMDB API: adds the configuration items not stored yet.
package com.mercury.topaz.cmdb.shared.model.operation.update.impl.object.add;

import com.mercury.topaz.cmdb.shared.model.object.CmdbObject;
import com.mercury.topaz.cmdb.shared.model.object.CmdbObjects;
import com.mercury.topaz.cmdb.shared.model.operation.update.impl.AbstractModelUpdate;
import com.mercury.topaz.cmdb.shared.model.operation.update.impl.ModelUpdateRun;

public class ModelUpdateAddOrIgnoreObjects extends AbstractModelUpdate {

	private final CmdbObjects _objects;

	public ModelUpdateAddOrIgnoreObjects(CmdbObject object) {
		_objects = objects(object);
	}

	public ModelUpdateAddOrIgnoreObjects(CmdbObjects objects) {
		_objects = objects;
	}

	protected void apply(ModelUpdateRun run) {
		addObjects(run, _objects, Existing.IGNORE);
	}
}
