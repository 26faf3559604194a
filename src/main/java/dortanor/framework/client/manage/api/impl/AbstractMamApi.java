/*
 * Builds executeOperation on top of the subclass's handleReqest. The operation and context are
 * wrapped in a MamReqestImpl, the request is sent, and when unLock is set the response is fed back
 * into the operation.
 */
package dortanor.framework.client.manage.api.impl;

import dortanor.framework.client.manage.api.MamApi;
import dortanor.framework.shared.manage.MamContext;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.impl.MamReqestImpl;
import dortanor.framework.shared.manage.impl.MamResponseException;
import dortanor.framework.shared.manage.operation.MamOperation;

public abstract class AbstractMamApi implements MamApi {

	public MamResponse executeOperation(MamOperation operation, MamContext context, boolean unLock) throws MamResponseException {
		MamReqestImpl reqest = new MamReqestImpl("General MAM request", context, operation, unLock);

		MamResponse response = handleReqest(reqest);

		// Only unlocking calls write the response back, so with unLock false the caller gets the
		// response but the operation is left unchanged.
		if ( unLock ) {
			operation.updateWithResponse(response);
		}
		return response;
	}

	public MamResponse executeOperation(MamOperation operation, MamContext context) throws MamResponseException {
		// The two-argument form always unlocks and updates the operation.
		return executeOperation(operation, context, true);
	}

}
