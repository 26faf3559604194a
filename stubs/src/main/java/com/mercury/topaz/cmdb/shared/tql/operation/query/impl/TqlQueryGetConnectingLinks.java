// Stand-in for the outside CMDB API: the links of a stored pattern's result that join two of its objects.
package com.mercury.topaz.cmdb.shared.tql.operation.query.impl;

import com.mercury.topaz.cmdb.server.manage.CmdbStore;
import com.mercury.topaz.cmdb.shared.model.link.CmdbLink;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;
import com.mercury.topaz.cmdb.shared.tql.definition.id.CmdbPatternID;
import com.mercury.topaz.cmdb.shared.tql.definition.id.PatternElementNumber;
import com.mercury.topaz.cmdb.shared.tql.definition.layout.PatternLayout;
import com.mercury.topaz.cmdb.shared.tql.operation.impl.AbstractTqlOperation;
import com.mercury.topaz.cmdb.shared.tql.operation.impl.ResultSlicer;
import com.mercury.topaz.cmdb.shared.tql.operation.impl.TqlEngine;
import com.mercury.topaz.cmdb.shared.tql.operation.impl.TqlRepository;
import com.mercury.topaz.cmdb.shared.tql.result.TqlModifiableResultMap;
import com.mercury.topaz.cmdb.shared.tql.result.TqlResultMap;
import com.mercury.topaz.cmdb.shared.tql.result.impl.TqlResultFactory;

import java.util.Iterator;
import java.util.Map;

public class TqlQueryGetConnectingLinks extends AbstractTqlOperation {
	private final CmdbPatternID patternId;
	private final PatternElementNumber node1;
	private final CmdbObjectID object1;
	private final PatternElementNumber node2;
	private final CmdbObjectID object2;
	private TqlResultMap linkResultMap;

	public TqlQueryGetConnectingLinks(CmdbPatternID patternId, PatternElementNumber node1, CmdbObjectID object1, PatternElementNumber node2,
			CmdbObjectID object2) {
		this.patternId = patternId;
		this.node1 = node1;
		this.object1 = object1;
		this.node2 = node2;
		this.object2 = object2;
	}

	/** The links lying in both the instance of the first object and that of the second. */
	protected void run(TqlRepository repository, CmdbStore store) {
		TqlEngine.Match match = repository.match(patternId);
		TqlEngine.Match first = TqlEngine.instanceOf(match, node1, object1);
		TqlEngine.Match second = TqlEngine.instanceOf(match, node2, object2);
		PatternLayout layout = repository.layoutOf(patternId, null);
		TqlModifiableResultMap result = TqlResultFactory.createModifiableResultMap();
		if (first.objectsOf(node2).containsKey(object2)) {
			for (Iterator it = first.links.entrySet().iterator(); it.hasNext();) {
				Map.Entry entry = (Map.Entry) it.next();
				PatternElementNumber number = (PatternElementNumber) entry.getKey();
				Map both = second.linksOf(number);
				for (Iterator links = ((Map) entry.getValue()).values().iterator(); links.hasNext();) {
					CmdbLink link = (CmdbLink) links.next();
					if (both.containsKey(link.getID()) && match.visible.contains(number)) {
						ResultSlicer.add(result, number, link, layout, repository.model());
					}
				}
			}
		}
		result.setVersion(repository.version(patternId));
		linkResultMap = result;
	}

	public TqlResultMap getLinkResultMap() {
		return linkResultMap;
	}
}
