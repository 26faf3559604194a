// Stand-in for the outside CMDB API: a logical expression of link cardinalities on a pattern node.
package com.mercury.topaz.cmdb.shared.tql.definition.graph.condition;

import com.mercury.topaz.cmdb.shared.common.expression.LogicalOperator;
import com.mercury.topaz.cmdb.shared.tql.definition.id.PatternElementNumber;

import java.io.Serializable;
import java.util.Iterator;

public interface ModifiableNodeLinksCondition extends Serializable {
	void addLinkCardinality(LinkCardinality cardinality);

	void addLogicalOperator(LogicalOperator operator);

	void startSubExpression();

	void endSubExpression();

	/** The link cardinalities of the expression, in order. */
	Iterator getIterator();

	/** True when the node's condition lets the link be absent (a cardinality on it with minimum 0, or none). */
	/** The highest minimum the condition puts on the link, 0 when none. */
	int getMinCardinality(PatternElementNumber linkNumber);

	boolean isLinkWithLowZeroCadinality(PatternElementNumber linkNumber);
}
