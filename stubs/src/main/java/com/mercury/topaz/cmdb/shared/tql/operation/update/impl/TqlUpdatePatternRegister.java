// Stand-in for the outside CMDB API: registers a stored pattern: its result is kept and its changes go to the TQL listeners after each model update.
package com.mercury.topaz.cmdb.shared.tql.operation.update.impl;

import com.mercury.topaz.cmdb.server.manage.CmdbStore;
import com.mercury.topaz.cmdb.shared.tql.definition.id.CmdbPatternID;
import com.mercury.topaz.cmdb.shared.tql.operation.impl.AbstractTqlOperation;
import com.mercury.topaz.cmdb.shared.tql.operation.impl.TqlRepository;

public class TqlUpdatePatternRegister extends AbstractTqlOperation {
	private final CmdbPatternID patternId;

	public TqlUpdatePatternRegister(CmdbPatternID patternId) {
		this.patternId = patternId;
	}

	protected void run(TqlRepository repository, CmdbStore store) {
		repository.register(patternId);
	}
}
