// Stand-in for the outside CMDB API: unregisters a stored pattern; an inactive pattern then sends no more result changes.
package com.mercury.topaz.cmdb.shared.tql.operation.update.impl;

import com.mercury.topaz.cmdb.server.manage.CmdbStore;
import com.mercury.topaz.cmdb.shared.tql.definition.id.CmdbPatternID;
import com.mercury.topaz.cmdb.shared.tql.operation.impl.AbstractTqlOperation;
import com.mercury.topaz.cmdb.shared.tql.operation.impl.TqlRepository;

public class TqlUpdatePatternUnRegister extends AbstractTqlOperation {
	private final CmdbPatternID patternId;

	public TqlUpdatePatternUnRegister(CmdbPatternID patternId) {
		this.patternId = patternId;
	}

	protected void run(TqlRepository repository, CmdbStore store) {
		repository.unregister(patternId);
	}
}
