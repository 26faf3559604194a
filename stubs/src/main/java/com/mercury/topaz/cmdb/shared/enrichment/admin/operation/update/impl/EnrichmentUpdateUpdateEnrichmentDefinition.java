// Stand-in for the outside CMDB API: enrichment update that replaces the enrichment definition of the same id.
package com.mercury.topaz.cmdb.shared.enrichment.admin.operation.update.impl;

import com.mercury.topaz.cmdb.shared.enrichment.admin.definition.EnrichmentDefinition;
import com.mercury.topaz.cmdb.server.manage.CmdbStore;
import com.mercury.topaz.cmdb.shared.manage.operation.impl.AbstractCmdbOperation;

public class EnrichmentUpdateUpdateEnrichmentDefinition extends AbstractCmdbOperation {

	private static final long serialVersionUID = 1L;

	private final EnrichmentDefinition definition;

	public EnrichmentUpdateUpdateEnrichmentDefinition(EnrichmentDefinition definition) {
		this.definition = definition;
	}

	public void execute(CmdbStore store) {
		EnrichmentDefinitions.of(store).update(definition);
	}
}
