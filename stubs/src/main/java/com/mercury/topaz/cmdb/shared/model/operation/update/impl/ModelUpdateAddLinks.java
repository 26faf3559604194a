// Stand-in for the outside CMDB API: adds links; fails when one is already stored or an end is missing.
package com.mercury.topaz.cmdb.shared.model.operation.update.impl;

import com.mercury.topaz.cmdb.shared.model.link.CmdbLinks;

public class ModelUpdateAddLinks extends AbstractModelUpdate {

	private final CmdbLinks _links;

	public ModelUpdateAddLinks(CmdbLinks links) {
		_links = links;
	}

	protected void apply(ModelUpdateRun run) {
		addLinks(run, _links, Existing.FAIL, false);
	}
}
