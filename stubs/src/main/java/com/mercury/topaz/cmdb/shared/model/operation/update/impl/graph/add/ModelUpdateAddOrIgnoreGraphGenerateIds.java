// Stand-in for the outside CMDB API: adds a graph after giving its items the ids of their class and key properties (links those of class and ends); stored ones are left as they are.
package com.mercury.topaz.cmdb.shared.model.operation.update.impl.graph.add;

import com.mercury.topaz.cmdb.shared.classmodel.impl.ClassModels;
import com.mercury.topaz.cmdb.shared.classmodel.util.DataFactory;
import com.mercury.topaz.cmdb.shared.classmodel.util.DataFactoryCreator;
import com.mercury.topaz.cmdb.shared.model.graph.CmdbGraph;
import com.mercury.topaz.cmdb.shared.model.link.CmdbLink;
import com.mercury.topaz.cmdb.shared.model.link.CmdbLinks;
import com.mercury.topaz.cmdb.shared.model.link.impl.CmdbLinkFactory;
import com.mercury.topaz.cmdb.shared.model.object.CmdbObject;
import com.mercury.topaz.cmdb.shared.model.object.CmdbObjects;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;
import com.mercury.topaz.cmdb.shared.model.object.impl.CmdbObjectFactory;
import com.mercury.topaz.cmdb.shared.model.operation.update.impl.AbstractModelUpdate;
import com.mercury.topaz.cmdb.shared.model.operation.update.impl.ModelUpdateRun;

import java.util.HashMap;
import java.util.Map;

public class ModelUpdateAddOrIgnoreGraphGenerateIds extends AbstractModelUpdate {

	private final CmdbGraph _graph;

	public ModelUpdateAddOrIgnoreGraphGenerateIds(CmdbGraph graph) {
		_graph = graph;
	}

	protected void apply(ModelUpdateRun run) {
		DataFactory dataFactory = DataFactoryCreator.create(ClassModels.of(run.getStore()));
		Map<CmdbObjectID, CmdbObjectID> newIds = new HashMap<>();
		CmdbObjects objects = CmdbObjectFactory.createObjects();
		for (CmdbObject object : list(_graph.getObjects())) {
			CmdbObject withId = dataFactory.createObject(object.getType(), object.getProperties());
			newIds.put(object.getID(), withId.getID());
			objects.add(withId);
		}
		CmdbLinks links = CmdbLinkFactory.createLinks();
		for (CmdbLink link : list(_graph.getLinks())) {
			CmdbObjectID end1 = newIds.getOrDefault(link.getEnd1(), link.getEnd1());
			CmdbObjectID end2 = newIds.getOrDefault(link.getEnd2(), link.getEnd2());
			links.add(CmdbLinkFactory.createLink(dataFactory.createLinkID(link.getType(), end1, end2), end1, end2, link.getType(), link.getProperties()));
		}
		addObjects(run, objects, Existing.IGNORE);
		addLinks(run, links, Existing.IGNORE, true);
	}
}
