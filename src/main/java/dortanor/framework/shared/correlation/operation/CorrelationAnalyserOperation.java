/*
 * Contract for operations run against a CorrelationAnalyser; AbstractAnalyserOperation casts the
 * manager and then calls correlationExecute.
 */
package dortanor.framework.shared.correlation.operation;

import dortanor.framework.shared.correlation.CorrelationAnalyser;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.impl.MamResponseException;

public interface  CorrelationAnalyserOperation {
	
	/**
	 * Failures must be reported as MamResponseException.
	 */
	void correlationExecute(CorrelationAnalyser manager, MamResponse response) throws MamResponseException;
}
