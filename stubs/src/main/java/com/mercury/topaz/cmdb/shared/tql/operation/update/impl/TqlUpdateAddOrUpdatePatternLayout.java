// Stand-in for the outside CMDB API: sets the default layout of a stored pattern, or with append merges the layout into it.
package com.mercury.topaz.cmdb.shared.tql.operation.update.impl;

import com.mercury.topaz.cmdb.server.manage.CmdbStore;
import com.mercury.topaz.cmdb.shared.tql.definition.id.CmdbPatternID;
import com.mercury.topaz.cmdb.shared.tql.definition.layout.PatternLayout;
import com.mercury.topaz.cmdb.shared.tql.operation.impl.AbstractTqlOperation;
import com.mercury.topaz.cmdb.shared.tql.operation.impl.TqlRepository;

public class TqlUpdateAddOrUpdatePatternLayout extends AbstractTqlOperation {
	private final CmdbPatternID patternId;
	private final PatternLayout layout;
	private final boolean append;

	public TqlUpdateAddOrUpdatePatternLayout(CmdbPatternID patternId, PatternLayout layout, boolean append) {
		this.patternId = patternId;
		this.layout = layout;
		this.append = append;
	}

	protected void run(TqlRepository repository, CmdbStore store) {
		repository.setLayout(patternId, layout, append);
	}
}
