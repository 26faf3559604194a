// Stand-in for the outside CMDB API: an enrichment definition, known by its id.
package com.mercury.topaz.cmdb.shared.enrichment.admin.definition;

import com.mercury.topaz.cmdb.shared.enrichment.admin.definition.id.CmdbEnrichmentID;

import java.io.Serializable;

public interface EnrichmentDefinition extends Serializable {

	CmdbEnrichmentID getEnrichmentId();
}
