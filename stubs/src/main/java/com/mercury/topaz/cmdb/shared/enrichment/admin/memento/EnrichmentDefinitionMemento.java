// Stand-in for the outside CMDB API: turns the graph form of an enrichment definition back into the definition.
package com.mercury.topaz.cmdb.shared.enrichment.admin.memento;

import com.mercury.topaz.cmdb.shared.enrichment.admin.definition.EnrichmentDefinition;
import com.mercury.topaz.cmdb.shared.model.graph.iterator.CmdbGraphIterator;

public interface EnrichmentDefinitionMemento {

	EnrichmentDefinition fromCmdbGraph(CmdbGraphIterator graphIterator);
}
