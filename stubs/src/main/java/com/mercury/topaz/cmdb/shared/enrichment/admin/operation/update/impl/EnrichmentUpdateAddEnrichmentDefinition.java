// Stand-in for the outside CMDB API: enrichment update that adds an enrichment definition.
package com.mercury.topaz.cmdb.shared.enrichment.admin.operation.update.impl;

import com.mercury.topaz.cmdb.shared.enrichment.admin.definition.EnrichmentDefinition;
import com.mercury.topaz.cmdb.server.manage.CmdbStore;
import com.mercury.topaz.cmdb.shared.manage.operation.impl.AbstractCmdbOperation;

public class EnrichmentUpdateAddEnrichmentDefinition extends AbstractCmdbOperation {

	private static final long serialVersionUID = 1L;

	private final EnrichmentDefinition definition;

	public EnrichmentUpdateAddEnrichmentDefinition(EnrichmentDefinition definition) {
		this.definition = definition;
	}

	public void execute(CmdbStore store) {
		EnrichmentDefinitions.of(store).add(definition);
	}
}
