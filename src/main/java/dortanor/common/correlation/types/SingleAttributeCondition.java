/*
 * Read-only access to a condition on one named attribute: a ConditionOperator, the attribute name
 * and an int value.
 */
package dortanor.common.correlation.types;

import com.mercury.topaz.cmdb.shared.tql.definition.graph.condition.ConditionOperator;

import java.io.Serializable;

public interface SingleAttributeCondition extends Serializable {
    public ConditionOperator getOperator();

    public String getAttributeName();

    public int getValue();
}
