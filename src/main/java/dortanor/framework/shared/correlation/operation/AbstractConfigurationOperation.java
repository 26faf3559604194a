/*
 * Runs configuration operations against the rule manager by casting the manager given to
 * doExecute, and turns every failure into a MamResponseException, so callers see one exception
 * type.
 */
package dortanor.framework.shared.correlation.operation;

import dortanor.common.system.exceptions.DortanorException;
import dortanor.framework.server.manage.subsystem.CommonManager;
import dortanor.framework.shared.base.MamException;
import dortanor.framework.shared.correlation.CorrelationRuleManager;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.impl.MamResponseException;

public abstract class AbstractConfigurationOperation extends AbstractCorrelationOpereration implements
		CorrelationConfigurationOperation {
	protected void doExecute(CommonManager manager, MamResponse response) throws MamException {
		try {
			// The cast sits inside the try, so a wrong manager type is caught below as a
			// Throwable.
			correlationExecute((CorrelationRuleManager)manager, response);
		} catch (DortanorException e) {
			// Only the error code goes on from an DortanorException; its message and cause are
			// dropped.
			throw new MamResponseException("" + e.getErrorCode());
		}catch(Throwable t){
			// Any other failure, unchecked ones included, is wrapped together with the response's
			// ID.
			throw new MamResponseException(t,response.getID());
		}
	}
}
