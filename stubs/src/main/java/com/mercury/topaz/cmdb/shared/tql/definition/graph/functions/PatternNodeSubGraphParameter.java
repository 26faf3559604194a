// Stand-in for the outside CMDB API: how a sub-graph is walked (steps as triples, depth) and the element numbers its parts are returned under.
package com.mercury.topaz.cmdb.shared.tql.definition.graph.functions;

import com.mercury.topaz.cmdb.shared.tql.definition.id.PatternElementNumber;
import com.mercury.topaz.cmdb.shared.tql.definition.triple.PatternTriplets;

import java.io.Serializable;

public interface PatternNodeSubGraphParameter extends Serializable {
	String getName();

	int getDepth();

	PatternTriplets getTriplets();

	PatternElementNumber getInnerObjectsNumber();

	PatternElementNumber getInnerLinksNumber();

	PatternElementNumber getFromRootLinksNumber();

	PatternElementNumber getToRootLinksNumber();
}
