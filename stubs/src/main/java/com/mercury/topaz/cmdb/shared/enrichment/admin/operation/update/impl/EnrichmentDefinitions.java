// Stand-in for the outside CMDB server: the enrichment definitions a customer's store holds, by id.
package com.mercury.topaz.cmdb.shared.enrichment.admin.operation.update.impl;

import com.mercury.topaz.cmdb.shared.enrichment.admin.definition.EnrichmentDefinition;
import com.mercury.topaz.cmdb.shared.enrichment.admin.definition.id.CmdbEnrichmentID;
import com.mercury.topaz.cmdb.server.manage.CmdbStore;
import com.mercury.topaz.cmdb.shared.base.CmdbException;

import java.util.LinkedHashMap;
import java.util.Map;

final class EnrichmentDefinitions {

	private final Map<CmdbEnrichmentID, EnrichmentDefinition> definitions = new LinkedHashMap<CmdbEnrichmentID, EnrichmentDefinition>();

	static EnrichmentDefinitions of(CmdbStore store) {
		return store.part(EnrichmentDefinitions.class, EnrichmentDefinitions::new);
	}

	synchronized void add(EnrichmentDefinition definition) {
		if (definitions.containsKey(definition.getEnrichmentId())) {
			throw new CmdbException("enrichment [" + definition.getEnrichmentId() + "] already exists");
		}
		definitions.put(definition.getEnrichmentId(), definition);
	}

	synchronized void update(EnrichmentDefinition definition) {
		if (!definitions.containsKey(definition.getEnrichmentId())) {
			throw new CmdbException("enrichment [" + definition.getEnrichmentId() + "] does not exist");
		}
		definitions.put(definition.getEnrichmentId(), definition);
	}

	synchronized void remove(CmdbEnrichmentID id) {
		if (definitions.remove(id) == null) {
			throw new CmdbException("enrichment [" + id + "] does not exist");
		}
	}
}
