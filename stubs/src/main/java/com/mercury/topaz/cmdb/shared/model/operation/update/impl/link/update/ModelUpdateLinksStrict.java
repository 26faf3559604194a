// Stand-in for the outside CMDB API: updates stored links; fails when one is missing.
package com.mercury.topaz.cmdb.shared.model.operation.update.impl.link.update;

import com.mercury.topaz.cmdb.shared.model.link.CmdbLinks;
import com.mercury.topaz.cmdb.shared.model.operation.update.impl.AbstractModelUpdate;
import com.mercury.topaz.cmdb.shared.model.operation.update.impl.ModelUpdateRun;

public class ModelUpdateLinksStrict extends AbstractModelUpdate {

	private final CmdbLinks _links;

	public ModelUpdateLinksStrict(CmdbLinks links) {
		_links = links;
	}

	protected void apply(ModelUpdateRun run) {
		updateLinks(run, _links);
	}
}
