// Stand-in for the outside CMDB API: makes the memento that reads an enrichment definition from its graph form.
package com.mercury.topaz.cmdb.shared.enrichment.admin.memento.impl;

import com.mercury.topaz.cmdb.shared.enrichment.admin.definition.EnrichmentDefinition;
import com.mercury.topaz.cmdb.shared.enrichment.admin.definition.id.CmdbEnrichmentID;
import com.mercury.topaz.cmdb.shared.enrichment.admin.memento.EnrichmentDefinitionMemento;
import com.mercury.topaz.cmdb.shared.base.CmdbException;
import com.mercury.topaz.cmdb.shared.model.graph.iterator.CmdbGraphIterator;
import com.mercury.topaz.cmdb.shared.model.object.CmdbObject;
import com.mercury.topaz.cmdb.shared.model.object.CmdbObjects;
import com.mercury.topaz.cmdb.shared.model.object.impl.CmdbObjectFactory;
import com.mercury.topaz.cmdb.shared.model.property.CmdbProperty;

public final class EnrichmentDefinitionMementoFactory {

	/** the property of the definition object that names the enrichment */
	private static final String NAME_PROPERTY = "name";

	private EnrichmentDefinitionMementoFactory() {
	}

	public static EnrichmentDefinitionMemento create() {
		return new GraphMemento();
	}

	/**
	 * The object the iterator stands on is the definition; its "name" property (its id when it has
	 * none) names the enrichment. The definition keeps that object and every object reached from it.
	 */
	private static final class GraphMemento implements EnrichmentDefinitionMemento {

		public EnrichmentDefinition fromCmdbGraph(CmdbGraphIterator graphIterator) {
			CmdbObject definition = graphIterator == null ? null : graphIterator.getCurrentObject();
			if (definition == null) {
				throw new CmdbException("the enrichment graph is empty");
			}
			CmdbProperty name = definition.getProperty(NAME_PROPERTY);
			String enrichmentName = name != null && name.getValue() != null ? name.getValue().toString()
					: definition.getID().toString();
			CmdbObjects objects = CmdbObjectFactory.createObjects();
			collect(graphIterator, objects);
			return new GraphEnrichmentDefinition(CmdbEnrichmentID.Factory.createEnrichmentID(enrichmentName), objects);
		}

		private void collect(CmdbGraphIterator iterator, CmdbObjects objects) {
			CmdbObject current = iterator.getCurrentObject();
			if (objects.contains(current.getID())) {
				return;
			}
			objects.add(current);
			while (iterator.hasNextChild()) {
				collect(iterator.nextChildIterator(), objects);
			}
		}
	}

	private static final class GraphEnrichmentDefinition implements EnrichmentDefinition {

		private static final long serialVersionUID = 1L;

		private final CmdbEnrichmentID id;
		private final CmdbObjects objects;

		GraphEnrichmentDefinition(CmdbEnrichmentID id, CmdbObjects objects) {
			this.id = id;
			this.objects = objects;
		}

		public CmdbEnrichmentID getEnrichmentId() {
			return id;
		}

		public String toString() {
			return "enrichment " + id + " (" + objects.size() + " objects)";
		}
	}
}
