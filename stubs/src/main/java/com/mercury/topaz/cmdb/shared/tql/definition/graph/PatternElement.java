// Stand-in for the outside CMDB API: a node or link of a TQL pattern graph.
package com.mercury.topaz.cmdb.shared.tql.definition.graph;

import com.mercury.topaz.cmdb.shared.tql.definition.graph.condition.ElementCondition;
import com.mercury.topaz.cmdb.shared.tql.definition.id.PatternElementNumber;

import java.io.Serializable;

public interface PatternElement extends Serializable {
	PatternElementNumber getElementNumber();

	ElementCondition getCondition();

	boolean isVisible();

	String getDescription();
}
