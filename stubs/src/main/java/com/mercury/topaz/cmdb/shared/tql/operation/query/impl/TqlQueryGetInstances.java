// Stand-in for the outside CMDB API: the instances of a stored pattern's result, one for each object of a node.
package com.mercury.topaz.cmdb.shared.tql.operation.query.impl;

import com.mercury.topaz.cmdb.server.manage.CmdbStore;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;
import com.mercury.topaz.cmdb.shared.tql.definition.id.CmdbPatternID;
import com.mercury.topaz.cmdb.shared.tql.definition.id.PatternElementNumber;
import com.mercury.topaz.cmdb.shared.tql.definition.layout.PatternLayout;
import com.mercury.topaz.cmdb.shared.tql.operation.impl.AbstractTqlOperation;
import com.mercury.topaz.cmdb.shared.tql.operation.impl.TqlEngine;
import com.mercury.topaz.cmdb.shared.tql.operation.impl.TqlRepository;
import com.mercury.topaz.cmdb.shared.tql.result.TqlResultMap;
import com.mercury.topaz.cmdb.shared.tql.result.instance.PatternInstance;
import com.mercury.topaz.cmdb.shared.tql.result.instance.PatternInstances;
import com.mercury.topaz.cmdb.shared.util.iterator.ReadOnlyIterator;
import com.mercury.topaz.cmdb.shared.util.iterator.ReadOnlyIteratorFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TqlQueryGetInstances extends AbstractTqlOperation {
	private final CmdbPatternID patternId;
	private final PatternElementNumber node;
	private PatternInstances resultInstances;

	public TqlQueryGetInstances(CmdbPatternID patternId, PatternElementNumber node) {
		this.patternId = patternId;
		this.node = node;
	}

	protected void run(TqlRepository repository, CmdbStore store) {
		TqlEngine.Match match = repository.match(patternId);
		PatternLayout layout = repository.layoutOf(patternId, null);
		final List instances = new ArrayList();
		for (Iterator it = match.objectsOf(node).keySet().iterator(); it.hasNext();) {
			TqlEngine.Match instance = TqlEngine.instanceOf(match, node, (CmdbObjectID) it.next());
			final TqlResultMap result = TqlEngine.toResultMap(instance, layout, repository.model());
			instances.add(new PatternInstance() {
				public ReadOnlyIterator getObjectResultEntryIterator() {
					return result.getObjectResultEntryIterator();
				}

				public ReadOnlyIterator getLinkResultEntryIterator() {
					return result.getLinkResultEntryIterator();
				}

				public String toString() {
					return result.toString();
				}
			});
		}
		resultInstances = new PatternInstances() {
			public ReadOnlyIterator getInstancesIterator() {
				return ReadOnlyIteratorFactory.create(instances);
			}

			public String toString() {
				return instances.toString();
			}
		};
	}

	public PatternInstances getResultInstances() {
		return resultInstances;
	}
}
