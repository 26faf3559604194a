// Stand-in for the outside CMDB API: removes a stored pattern and tells the TQL admin listeners.
package com.mercury.topaz.cmdb.shared.tql.operation.update.impl;

import com.mercury.topaz.cmdb.server.manage.CmdbStore;
import com.mercury.topaz.cmdb.shared.tql.definition.Pattern;
import com.mercury.topaz.cmdb.shared.tql.definition.id.CmdbPatternID;
import com.mercury.topaz.cmdb.shared.tql.operation.impl.AbstractTqlOperation;
import com.mercury.topaz.cmdb.shared.tql.operation.impl.TqlRepository;

public class TqlUpdatePatternRemove extends AbstractTqlOperation {
	private final CmdbPatternID patternId;
	private Pattern result;

	public TqlUpdatePatternRemove(CmdbPatternID patternId) {
		this.patternId = patternId;
	}

	protected void run(TqlRepository repository, CmdbStore store) {
		result = repository.remove(patternId);
	}

	/** The removed pattern, null when there was none of that name. */
	public Pattern getResult() {
		return result;
	}
}
