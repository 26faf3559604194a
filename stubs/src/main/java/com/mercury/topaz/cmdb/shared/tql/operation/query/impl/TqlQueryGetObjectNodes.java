// Stand-in for the outside CMDB API: the nodes of a stored pattern whose result holds an object.
package com.mercury.topaz.cmdb.shared.tql.operation.query.impl;

import com.mercury.topaz.cmdb.server.manage.CmdbStore;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;
import com.mercury.topaz.cmdb.shared.tql.definition.id.CmdbPatternID;
import com.mercury.topaz.cmdb.shared.tql.definition.id.PatternElementNumber;
import com.mercury.topaz.cmdb.shared.tql.definition.id.PatternElementNumbers;
import com.mercury.topaz.cmdb.shared.tql.definition.id.impl.PatternElementNumberFactory;
import com.mercury.topaz.cmdb.shared.tql.operation.impl.AbstractTqlOperation;
import com.mercury.topaz.cmdb.shared.tql.operation.impl.TqlEngine;
import com.mercury.topaz.cmdb.shared.tql.operation.impl.TqlRepository;

import java.util.Iterator;
import java.util.Map;

public class TqlQueryGetObjectNodes extends AbstractTqlOperation {
	private final CmdbPatternID patternId;
	private final CmdbObjectID objectId;
	private PatternElementNumbers nodeNumbers;

	public TqlQueryGetObjectNodes(CmdbPatternID patternId, CmdbObjectID objectId) {
		this.patternId = patternId;
		this.objectId = objectId;
	}

	protected void run(TqlRepository repository, CmdbStore store) {
		TqlEngine.Match match = repository.match(patternId);
		PatternElementNumbers numbers = PatternElementNumberFactory.createElementNumbers();
		for (Iterator it = match.objects.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			if (match.visible.contains(entry.getKey()) && ((Map) entry.getValue()).containsKey(objectId)) {
				numbers.addElementId((PatternElementNumber) entry.getKey());
			}
		}
		nodeNumbers = numbers;
	}

	public PatternElementNumbers getNodeNumbers() {
		return nodeNumbers;
	}
}
