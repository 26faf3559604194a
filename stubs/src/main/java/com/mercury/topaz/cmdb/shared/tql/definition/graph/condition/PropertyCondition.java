// Stand-in for the outside CMDB API: a condition on one property of a pattern element.
package com.mercury.topaz.cmdb.shared.tql.definition.graph.condition;

import java.io.Serializable;

public interface PropertyCondition extends Serializable {
	String getPropertyName();

	ConditionOperator getOperator();

	Object getPropertyValue();
}
