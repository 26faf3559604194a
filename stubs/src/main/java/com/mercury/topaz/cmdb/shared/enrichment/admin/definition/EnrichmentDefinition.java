// Stand-in for the outside CMDB API: skeleton
package com.mercury.topaz.cmdb.shared.enrichment.admin.definition;

public interface EnrichmentDefinition {
}
