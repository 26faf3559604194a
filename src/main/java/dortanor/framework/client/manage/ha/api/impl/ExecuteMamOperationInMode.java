/*
 * Variant of ExecuteMamOperation whose call also passes a synchronic flag to the service. The flag
 * is set once in the constructor, and " synchronic" or " asynchronic" is appended to the parent's
 * description.
 */
package dortanor.framework.client.manage.ha.api.impl;

import dortanor.framework.client.base.ha.controller.service.MamServiceAccess;
import dortanor.framework.shared.manage.MamContext;
import dortanor.framework.shared.manage.operation.MamOperation;

import com.mercury.infra.utils.logger.Log;
import com.mercury.infra.utils.logger.LogFactory;

/**
 * Executes an operation on the located service either at once (synchronic) or scheduled for later
 * execution.
 */
class ExecuteMamOperationInMode extends ExecuteMamOperation {

	/**
	 * Own logger, so entries of this action are logged under this class rather than its parent.
	 */
	private static Log _logger = LogFactory.getEasyLog(ExecuteMamOperationInMode.class);

	private boolean _isSynchronic;

	public ExecuteMamOperationInMode(MamServiceAccess cmdbApi, MamOperation operation, MamContext context,
			boolean isSynchronic) {
		super(cmdbApi, operation, context);
		_isSynchronic = isSynchronic;
	}

	public void performAction() throws Throwable {
		// Replaces the parent's call entirely, so every retry runs in the same mode.
		setCmdbResponse(getCmdbApi().executeOperation(getOperation(), getContext(), isSynchronic()));
	}

	public String getActionDescription() {
		return new StringBuffer().append(super.getActionDescription()).append(isSynchronic() ? " synchronic" : " asynchronic")
				.toString();
	}

	public Log getLogger() {
		return _logger;
	}

	private boolean isSynchronic() {
		return _isSynchronic;
	}
}
