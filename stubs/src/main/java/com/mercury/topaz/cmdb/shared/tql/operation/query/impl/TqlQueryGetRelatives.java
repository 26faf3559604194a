// Stand-in for the outside CMDB API: for trigger objects of a stored pattern's result, the objects of the affected nodes joined to each.
package com.mercury.topaz.cmdb.shared.tql.operation.query.impl;

import com.mercury.topaz.cmdb.server.manage.CmdbStore;
import com.mercury.topaz.cmdb.shared.model.object.CmdbObject;
import com.mercury.topaz.cmdb.shared.model.object.CmdbObjects;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectIds;
import com.mercury.topaz.cmdb.shared.model.object.impl.CmdbObjectFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.id.CmdbPatternID;
import com.mercury.topaz.cmdb.shared.tql.definition.id.PatternElementNumber;
import com.mercury.topaz.cmdb.shared.tql.definition.id.PatternElementNumbers;
import com.mercury.topaz.cmdb.shared.tql.definition.layout.PatternLayout;
import com.mercury.topaz.cmdb.shared.tql.operation.impl.AbstractTqlOperation;
import com.mercury.topaz.cmdb.shared.tql.operation.impl.ResultSlicer;
import com.mercury.topaz.cmdb.shared.tql.operation.impl.TqlEngine;
import com.mercury.topaz.cmdb.shared.tql.operation.impl.TqlRepository;
import com.mercury.topaz.cmdb.shared.tql.result.TqlModifiableResultMap;
import com.mercury.topaz.cmdb.shared.tql.result.impl.TqlResultFactory;
import com.mercury.topaz.cmdb.shared.tql.result.relative.PatternRelatives;
import com.mercury.topaz.cmdb.shared.util.iterator.ReadOnlyIterator;
import com.mercury.topaz.cmdb.shared.util.iterator.ReadOnlyIteratorFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TqlQueryGetRelatives extends AbstractTqlOperation {
	private final CmdbPatternID patternId;
	private final PatternElementNumbers affected;
	private final PatternElementNumber trigger;
	private final CmdbObjectIds triggerIds;
	private PatternRelatives relativesResult;

	public TqlQueryGetRelatives(CmdbPatternID patternId, PatternElementNumbers affected, PatternElementNumber trigger, CmdbObjectIds triggerIds) {
		this.patternId = patternId;
		this.affected = affected;
		this.trigger = trigger;
		this.triggerIds = triggerIds;
	}

	/** One map per trigger object in the result; each affected node has an entry, empty when nothing joins it. */
	protected void run(TqlRepository repository, CmdbStore store) {
		TqlEngine.Match match = repository.match(patternId);
		PatternLayout layout = repository.layoutOf(patternId, null);
		final List maps = new ArrayList();
		for (ReadOnlyIterator it = triggerIds.getIdsIterator(); it.hasNext();) {
			CmdbObjectID id = (CmdbObjectID) it.next();
			CmdbObject triggerObject = (CmdbObject) match.objectsOf(trigger).get(id);
			if (triggerObject == null) {
				continue;
			}
			TqlEngine.Match instance = TqlEngine.instanceOf(match, trigger, id);
			TqlModifiableResultMap map = TqlResultFactory.createModifiableResultMap();
			ResultSlicer.add(map, trigger, triggerObject, layout, repository.model());
			for (Iterator nodes = affected.getElementIdsIterator(); nodes.hasNext();) {
				PatternElementNumber node = (PatternElementNumber) nodes.next();
				CmdbObjects none = CmdbObjectFactory.createObjects();
				map.addObjects(node, none);
				for (Iterator objects = instance.objectsOf(node).values().iterator(); objects.hasNext();) {
					ResultSlicer.add(map, node, (CmdbObject) objects.next(), layout, repository.model());
				}
			}
			maps.add(map);
		}
		relativesResult = new PatternRelatives() {
			public ReadOnlyIterator getRelativesIterator() {
				return ReadOnlyIteratorFactory.create(maps);
			}

			public String toString() {
				return maps.toString();
			}
		};
	}

	public PatternRelatives getRelativesResult() {
		return relativesResult;
	}
}
