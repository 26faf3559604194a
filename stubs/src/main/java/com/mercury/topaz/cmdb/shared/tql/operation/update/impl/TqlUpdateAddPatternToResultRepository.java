// Stand-in for the outside CMDB API: keeps a pattern in the result repository for a time (ms), so stored-pattern queries can be run on it.
package com.mercury.topaz.cmdb.shared.tql.operation.update.impl;

import com.mercury.topaz.cmdb.server.manage.CmdbStore;
import com.mercury.topaz.cmdb.shared.tql.definition.ModifiablePattern;
import com.mercury.topaz.cmdb.shared.tql.operation.impl.AbstractTqlOperation;
import com.mercury.topaz.cmdb.shared.tql.operation.impl.TqlRepository;

public class TqlUpdateAddPatternToResultRepository extends AbstractTqlOperation {
	private final ModifiablePattern pattern;
	private final long timeout;

	public TqlUpdateAddPatternToResultRepository(ModifiablePattern pattern, long timeout) {
		this.pattern = pattern;
		this.timeout = timeout;
	}

	protected void run(TqlRepository repository, CmdbStore store) {
		repository.addTemporary(pattern, timeout);
	}
}
