// Stand-in for the outside CMDB API: adds links; fails when one is already stored or an end is missing.
package com.mercury.topaz.cmdb.shared.model.operation.update.impl.link.add;

import com.mercury.topaz.cmdb.shared.model.link.CmdbLinks;
import com.mercury.topaz.cmdb.shared.model.operation.update.impl.AbstractModelUpdate;
import com.mercury.topaz.cmdb.shared.model.operation.update.impl.ModelUpdateRun;

public class ModelUpdateAddLinksStrict extends AbstractModelUpdate {

	private final CmdbLinks _links;

	public ModelUpdateAddLinksStrict(CmdbLinks links) {
		_links = links;
	}

	protected void apply(ModelUpdateRun run) {
		addLinks(run, _links, Existing.FAIL, false);
	}
}
