/*
 * Carries one correlation rule and, when executed, asks the rule manager to create it; nothing is
 * added to the response.
 */
package dortanor.framework.shared.correlation.operation.conf;

import dortanor.common.correlation.types.CorrelationRule;
import dortanor.common.system.exceptions.DortanorException;
import dortanor.framework.shared.correlation.CorrelationRuleManager;
import dortanor.framework.shared.correlation.operation.AbstractConfigurationUpdateOperation;
import dortanor.framework.shared.manage.MamResponse;

public class CorrOpCreateRule extends AbstractConfigurationUpdateOperation {
	/**
	 * Kept as given until execution; this class does not check it.
	 */
	private CorrelationRule rule;

	public CorrOpCreateRule(CorrelationRule rule) {
		this.rule = rule;
	}
	/**
	 * A DortanorException thrown here reaches the caller as a MamResponseException with only its
	 * error code.
	 */
	public void correlationExecute(CorrelationRuleManager manager, MamResponse response) throws DortanorException {
		manager.createCorrelationRule(rule);
	}

}
