/*
 * Holds a rule given as a String and passes it to deleteCorrelationRule when executed; the
 * response gets no result.
 */
package dortanor.framework.shared.correlation.operation.conf;

import dortanor.common.system.exceptions.DortanorException;
import dortanor.framework.shared.correlation.CorrelationRuleManager;
import dortanor.framework.shared.correlation.operation.AbstractConfigurationUpdateOperation;
import dortanor.framework.shared.manage.MamResponse;

public class CorrOpDeleteCorrelationRule extends AbstractConfigurationUpdateOperation {
	/**
	 * Passed to the manager unchanged; this class checks nothing about it.
	 */
	private String rule;
	
	public CorrOpDeleteCorrelationRule(String rule) {
		this.rule = rule;
	}
	/**
	 * Failures are converted by the base class into a MamResponseException.
	 */
	public void correlationExecute(CorrelationRuleManager manager, MamResponse response) throws DortanorException {
		manager.deleteCorrelationRule(rule);
	}

}
