// Stand-in for the outside CMDB API: removes the given links that are stored.
package com.mercury.topaz.cmdb.shared.model.operation.update.impl.link.remove;

import com.mercury.topaz.cmdb.shared.model.link.CmdbLink;
import com.mercury.topaz.cmdb.shared.model.link.CmdbLinks;
import com.mercury.topaz.cmdb.shared.model.operation.update.impl.AbstractModelUpdate;
import com.mercury.topaz.cmdb.shared.model.operation.update.impl.ModelUpdateRun;

public class ModelUpdateRemoveLinksIfExist extends AbstractModelUpdate {

	private final CmdbLinks _links;

	public ModelUpdateRemoveLinksIfExist(CmdbLink link) {
		_links = links(link);
	}

	public ModelUpdateRemoveLinksIfExist(CmdbLinks links) {
		_links = links;
	}

	protected void apply(ModelUpdateRun run) {
		for (CmdbLink link : list(_links)) {
			if (run.hasLink(link.getID())) {
				run.removeLink(link.getID());
			}
		}
	}
}
