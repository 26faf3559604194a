// Stand-in for the outside CMDB API: enrichment update that removes an enrichment definition by id.
package com.mercury.topaz.cmdb.shared.enrichment.admin.operation.update.impl;

import com.mercury.topaz.cmdb.shared.enrichment.admin.definition.id.CmdbEnrichmentID;
import com.mercury.topaz.cmdb.server.manage.CmdbStore;
import com.mercury.topaz.cmdb.shared.manage.operation.impl.AbstractCmdbOperation;

public class EnrichmentUpdateRemoveEnrichmentDefinition extends AbstractCmdbOperation {

	private static final long serialVersionUID = 1L;

	private final CmdbEnrichmentID enrichmentId;

	public EnrichmentUpdateRemoveEnrichmentDefinition(CmdbEnrichmentID enrichmentId) {
		this.enrichmentId = enrichmentId;
	}

	public void execute(CmdbStore store) {
		EnrichmentDefinitions.of(store).remove(enrichmentId);
	}
}
