// Stand-in for the outside CMDB API: updates stored links; fails when one is missing.
package com.mercury.topaz.cmdb.shared.model.operation.update.impl;

import com.mercury.topaz.cmdb.shared.model.link.CmdbLinks;

public class ModelUpdateUpdateLinks extends AbstractModelUpdate {

	private final CmdbLinks _links;

	public ModelUpdateUpdateLinks(CmdbLinks links) {
		_links = links;
	}

	protected void apply(ModelUpdateRun run) {
		updateLinks(run, _links);
	}
}
