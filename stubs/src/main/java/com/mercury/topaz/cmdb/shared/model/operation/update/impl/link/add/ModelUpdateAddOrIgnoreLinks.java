// Stand-in for the outside CMDB API: adds the links not stored yet whose ends are stored.
package com.mercury.topaz.cmdb.shared.model.operation.update.impl.link.add;

import com.mercury.topaz.cmdb.shared.model.link.CmdbLink;
import com.mercury.topaz.cmdb.shared.model.link.CmdbLinks;
import com.mercury.topaz.cmdb.shared.model.operation.update.impl.AbstractModelUpdate;
import com.mercury.topaz.cmdb.shared.model.operation.update.impl.ModelUpdateRun;

public class ModelUpdateAddOrIgnoreLinks extends AbstractModelUpdate {

	private final CmdbLinks _links;

	public ModelUpdateAddOrIgnoreLinks(CmdbLink link) {
		_links = links(link);
	}

	protected void apply(ModelUpdateRun run) {
		addLinks(run, _links, Existing.IGNORE, true);
	}
}
