package dortanor.framework.shared.correlation.operation;

import dortanor.common.system.exceptions.DortanorException;
import dortanor.framework.shared.correlation.CorrelationRuleManager;
import dortanor.framework.shared.manage.MamResponse;

/**
 * Implemented by operations that run against a CorrelationRuleManager.
 */
public interface CorrelationConfigurationOperation {

	/**
	 * An DortanorException thrown here becomes a MamResponseException carrying only its error code.
	 */
	void correlationExecute(CorrelationRuleManager manager, MamResponse response) throws DortanorException;
}
