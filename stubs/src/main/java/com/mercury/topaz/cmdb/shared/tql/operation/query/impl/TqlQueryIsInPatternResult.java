// Stand-in for the outside CMDB API: whether an object is in a stored pattern's result.
package com.mercury.topaz.cmdb.shared.tql.operation.query.impl;

import com.mercury.topaz.cmdb.server.manage.CmdbStore;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;
import com.mercury.topaz.cmdb.shared.tql.definition.id.CmdbPatternID;
import com.mercury.topaz.cmdb.shared.tql.operation.impl.AbstractTqlOperation;
import com.mercury.topaz.cmdb.shared.tql.operation.impl.TqlEngine;
import com.mercury.topaz.cmdb.shared.tql.operation.impl.TqlRepository;

import java.util.Iterator;
import java.util.Map;

public class TqlQueryIsInPatternResult extends AbstractTqlOperation {
	private final CmdbPatternID patternId;
	private final CmdbObjectID objectId;
	private boolean inPatternResult;

	public TqlQueryIsInPatternResult(CmdbPatternID patternId, CmdbObjectID objectId) {
		this.patternId = patternId;
		this.objectId = objectId;
	}

	protected void run(TqlRepository repository, CmdbStore store) {
		TqlEngine.Match match = repository.match(patternId);
		boolean found = false;
		for (Iterator it = match.objects.entrySet().iterator(); it.hasNext() && !found;) {
			Map.Entry entry = (Map.Entry) it.next();
			found = match.visible.contains(entry.getKey()) && ((Map) entry.getValue()).containsKey(objectId);
		}
		inPatternResult = found;
	}

	public boolean isInPatternResult() {
		return inPatternResult;
	}
}
