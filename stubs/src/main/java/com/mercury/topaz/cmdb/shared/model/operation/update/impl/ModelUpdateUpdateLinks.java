// Stand-in for the outside CMDB API: updates stored links and adds missing ones (the Strict variant fails on a missing one).
package com.mercury.topaz.cmdb.shared.model.operation.update.impl;

import com.mercury.topaz.cmdb.shared.model.link.CmdbLinks;

public class ModelUpdateUpdateLinks extends AbstractModelUpdate {

	private final CmdbLinks _links;

	public ModelUpdateUpdateLinks(CmdbLinks links) {
		_links = links;
	}

	protected void apply(ModelUpdateRun run) {
		addLinks(run, _links, Existing.UPDATE, false);
	}
}
