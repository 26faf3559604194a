// Stand-in for the outside CMDB API: a property condition expression that can be built up.
package com.mercury.topaz.cmdb.shared.tql.definition.graph.condition;

import com.mercury.topaz.cmdb.shared.common.expression.LogicalOperator;

public interface ModifiableElementPropertiesCondition extends ElementPropertiesCondition {
	void addPropertyCondition(PropertyCondition condition);

	void addLogicalOperator(LogicalOperator operator);

	void startSubExpression();

	void endSubExpression();
}
