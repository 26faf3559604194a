/*
 * Bridges the generic execution hook to the analyser hook: doExecute casts the manager to
 * CorrelationAnalyser and hands it, with the response, to correlationExecute.
 */
package dortanor.framework.shared.correlation.operation;

import dortanor.framework.server.manage.subsystem.CommonManager;
import dortanor.framework.shared.base.MamException;
import dortanor.framework.shared.correlation.CorrelationAnalyser;
import dortanor.framework.shared.manage.MamResponse;

public abstract class AbstractAnalyserOperation extends AbstractCorrelationOpereration implements
		CorrelationAnalyserOperation {
	protected void doExecute(CommonManager manager, MamResponse response) throws MamException {
		// A manager of any other type fails here with a ClassCastException.
		correlationExecute((CorrelationAnalyser)manager, response);
	}
}
