/*
 * Fetches all correlation rules from the rule manager and stores them both in the response under a
 * fixed key and in a field. updateQueryWithResponse later reads the same key back into that field.
 */
package dortanor.framework.shared.correlation.operation.conf;

import dortanor.common.correlation.types.CorrelationRules;
import dortanor.common.system.exceptions.DortanorException;
import dortanor.framework.shared.correlation.CorrelationRuleManager;
import dortanor.framework.shared.correlation.operation.AbstractConfigurationQueryOperation;
import dortanor.framework.shared.manage.MamResponse;

public class CorrOpGetAllCorrelationRules  extends AbstractConfigurationQueryOperation {
	
	/**
	 * The one key used both to store the rules in the response and to read them back.
	 */
	private static final String GET_ALL_CORRELATION_RULES = "GET_ALL_CORRELATION_RULES";
	/**
	 * Null until correlationExecute or updateQueryWithResponse sets it.
	 */
	private CorrelationRules result;

	public void correlationExecute(CorrelationRuleManager manager, MamResponse response) throws DortanorException {
		CorrelationRules rules = manager.getCorrelationRules();
		response.addResult(GET_ALL_CORRELATION_RULES,rules);
		this.setResult(rules);
	}

	private void setResult(CorrelationRules rules) {
		this.result = rules;
	} 
	public CorrelationRules getResult() {
		return result;
	}
	
	
	public void updateQueryWithResponse(MamResponse response) {
		// The cast fails if anything other than CorrelationRules is stored under the key.
		setResult((CorrelationRules)response.getResult(GET_ALL_CORRELATION_RULES));
		
	}
}
