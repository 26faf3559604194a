/*
 * Carries one changed correlation rule and, when executed, asks the rule manager to update it;
 * nothing is written to the response.
 */
package dortanor.framework.shared.correlation.operation.conf;

import dortanor.common.correlation.types.CorrelationRule;
import dortanor.common.system.exceptions.DortanorException;
import dortanor.framework.shared.correlation.CorrelationRuleManager;
import dortanor.framework.shared.correlation.operation.AbstractConfigurationUpdateOperation;
import dortanor.framework.shared.manage.MamResponse;

public class CorrOpUpdateCorrelationRule extends AbstractConfigurationUpdateOperation {
	/**
	 * Kept as given until execution; this class does not check it.
	 */
	private CorrelationRule rule;

	public CorrOpUpdateCorrelationRule(CorrelationRule rule) {
		this.rule = rule;
	}

	/**
	 * A DortanorException thrown here is passed on as a MamResponseException carrying only its
	 * error code.
	 */
	public void correlationExecute(CorrelationRuleManager manager, MamResponse response) throws DortanorException {
		manager.updateCorrelationRule(rule);
	}

}
