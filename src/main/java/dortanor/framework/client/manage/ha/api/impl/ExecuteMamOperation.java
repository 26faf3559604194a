/*
 * Wraps one executeOperation call on a MamServiceAccess as a retriable action. The constructor
 * rejects a null service access, operation or context. performAction keeps the service's response
 * in the base class for getResponse, and the base class names ServiceNotAvailableException as the
 * only failure worth another attempt.
 */
package dortanor.framework.client.manage.ha.api.impl;

import dortanor.framework.client.base.ha.controller.service.MamServiceAccess;
import dortanor.framework.shared.manage.MamContext;
import dortanor.framework.shared.manage.operation.MamOperation;

import com.mercury.infra.utils.logger.Log;
import com.mercury.infra.utils.logger.LogFactory;

/**
 * Executes an operation synchronously on the located service; the service fills the operation
 * with the response.
 */
class ExecuteMamOperation extends AbstractRetriableInvokeMamApi {

	private static Log _logger = LogFactory.getEasyLog(ExecuteMamOperation.class);

	private MamOperation _operation;

	private MamContext _context;

	public ExecuteMamOperation(MamServiceAccess cmdbApi, MamOperation operation, MamContext context) {
		super(cmdbApi);
		setOperation(operation);
		setContext(context);
	}

	public void performAction() throws Throwable {
		// Each attempt replaces the stored response; an attempt that throws leaves the previous
		// value, which is null before the first success.
		setCmdbResponse(getCmdbApi().executeOperation(getOperation(), getContext()));
	}

	public String getActionDescription() {
		return new StringBuffer().append("execute operation [").append(getOperation().getOperationName())
				.append("], context [").append(getContext()).append("]").toString();
	}

	public Log getLogger() {
		return _logger;
	}

	/**
	 * Protected so that ExecuteMamOperationInMode can pass the same operation and context in its
	 * own call.
	 */
	protected MamOperation getOperation() {
		return _operation;
	}

	private void setOperation(MamOperation operation) {
		if (operation == null) {
			throw new IllegalArgumentException("operation is null !!!");
		}
		_operation = operation;
	}

	protected MamContext getContext() {
		return _context;
	}

	private void setContext(MamContext context) {
		if (context == null) {
			throw new IllegalArgumentException("context is null !!!");
		}
		_context = context;
	}
}
