// Stand-in for the outside CMDB API: replaces a stored pattern's definition (refused when there is none of that name) and tells the TQL admin listeners.
package com.mercury.topaz.cmdb.shared.tql.operation.update.impl;

import com.mercury.topaz.cmdb.server.manage.CmdbStore;
import com.mercury.topaz.cmdb.shared.tql.definition.Pattern;
import com.mercury.topaz.cmdb.shared.tql.operation.impl.AbstractTqlOperation;
import com.mercury.topaz.cmdb.shared.tql.operation.impl.TqlRepository;

public class TqlUpdatePatternUpdate extends AbstractTqlOperation {
	private final Pattern pattern;
	private Pattern result;

	public TqlUpdatePatternUpdate(Pattern pattern) {
		this.pattern = pattern;
	}

	protected void run(TqlRepository repository, CmdbStore store) {
		result = repository.update(pattern);
	}

	/** The stored pattern. */
	public Pattern getResult() {
		return result;
	}
}
