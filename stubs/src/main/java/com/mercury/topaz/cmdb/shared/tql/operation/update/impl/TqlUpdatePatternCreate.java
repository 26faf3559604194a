// Stand-in for the outside CMDB API: stores a new pattern (refused when one of that name exists) and tells the TQL admin listeners.
package com.mercury.topaz.cmdb.shared.tql.operation.update.impl;

import com.mercury.topaz.cmdb.server.manage.CmdbStore;
import com.mercury.topaz.cmdb.shared.tql.definition.Pattern;
import com.mercury.topaz.cmdb.shared.tql.operation.impl.AbstractTqlOperation;
import com.mercury.topaz.cmdb.shared.tql.operation.impl.TqlRepository;

public class TqlUpdatePatternCreate extends AbstractTqlOperation {
	private final Pattern pattern;
	private Pattern result;

	public TqlUpdatePatternCreate(Pattern pattern) {
		this.pattern = pattern;
	}

	protected void run(TqlRepository repository, CmdbStore store) {
		result = repository.create(pattern);
	}

	/** The stored pattern. */
	public Pattern getResult() {
		return result;
	}
}
