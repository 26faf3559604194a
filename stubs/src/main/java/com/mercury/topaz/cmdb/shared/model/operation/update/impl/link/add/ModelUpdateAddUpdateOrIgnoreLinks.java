// Stand-in for the outside CMDB API: adds new links, updates stored ones, leaves out those with a missing end.
package com.mercury.topaz.cmdb.shared.model.operation.update.impl.link.add;

import com.mercury.topaz.cmdb.shared.model.link.CmdbLink;
import com.mercury.topaz.cmdb.shared.model.link.CmdbLinks;
import com.mercury.topaz.cmdb.shared.model.operation.update.impl.AbstractModelUpdate;
import com.mercury.topaz.cmdb.shared.model.operation.update.impl.ModelUpdateRun;

public class ModelUpdateAddUpdateOrIgnoreLinks extends AbstractModelUpdate {

	private final CmdbLinks _links;

	public ModelUpdateAddUpdateOrIgnoreLinks(CmdbLink link) {
		_links = links(link);
	}

	public ModelUpdateAddUpdateOrIgnoreLinks(CmdbLinks links) {
		_links = links;
	}

	protected void apply(ModelUpdateRun run) {
		addLinks(run, _links, Existing.UPDATE, true);
	}
}
