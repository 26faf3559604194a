// Stand-in for the outside CMDB API: skeleton
package com.mercury.topaz.cmdb.shared.enrichment.admin.operation.update.impl;

public class EnrichmentUpdateAddEnrichmentDefinition {
}
