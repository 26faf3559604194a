// Stand-in for the outside CMDB API: reads a stored pattern.
package com.mercury.topaz.cmdb.shared.tql.operation.query.impl;

import com.mercury.topaz.cmdb.server.manage.CmdbStore;
import com.mercury.topaz.cmdb.shared.tql.definition.Pattern;
import com.mercury.topaz.cmdb.shared.tql.definition.id.CmdbPatternID;
import com.mercury.topaz.cmdb.shared.tql.operation.impl.AbstractTqlOperation;
import com.mercury.topaz.cmdb.shared.tql.operation.impl.TqlRepository;

public class TqlQueryGetPattern extends AbstractTqlOperation {
	private final String patternName;
	private Pattern pattern;

	public TqlQueryGetPattern(CmdbPatternID patternId) {
		this(patternId.getPatternName());
	}

	public TqlQueryGetPattern(String patternName) {
		this.patternName = patternName;
	}

	protected void run(TqlRepository repository, CmdbStore store) {
		pattern = repository.get(patternName);
	}

	/** A copy of the stored pattern, null when there is none of that name. */
	public Pattern getPattern() {
		return pattern;
	}
}
