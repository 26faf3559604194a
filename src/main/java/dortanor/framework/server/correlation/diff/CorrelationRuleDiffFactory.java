/*
 * Supplies CorrelationRuleDiff objects to CorrelationRuleDecorator.update, which calls getDiff
 * with its current state and the incoming rule.
 */
package dortanor.framework.server.correlation.diff;

import dortanor.common.correlation.types.CorrelationRule;
import dortanor.framework.server.correlation.rules.CorrelationRuleDecorator;

public class CorrelationRuleDiffFactory {
	public CorrelationRuleDiff getDiff(CorrelationRuleDecorator decorator, CorrelationRule rule){
		return null;
	}
}
