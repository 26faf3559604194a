package dortanor.framework.server.base.itc.task;

import dortanor.framework.server.base.itc.lock.MamLock;
import dortanor.framework.server.base.itc.queue.BlockingQueue;
import dortanor.framework.server.base.itc.task.cfg.TaskConfig;
import dortanor.framework.server.base.itc.task.customer.MamCustomerData;
import dortanor.framework.shared.manage.MamRequest;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.customer.id.MamCustomerID;
import dortanor.framework.shared.manage.impl.MamResponseException;
import dortanor.framework.shared.manage.impl.MamResponseImpl;
import dortanor.framework.shared.manage.operation.MamOperation;
import dortanor.framework.shared.manage.operation.update.CmdbUpdate;

import com.mercury.infra.utils.logger.Log;
import com.mercury.infra.utils.logger.LogFactory;

/**
 * Enables message based execution.
 */
public abstract class AbstractRequestExecuteTask extends AbstractTask {

	private static Log _logger = LogFactory
			.getEasyLog(AbstractRequestExecuteTask.class);

	private BlockingQueue _responseQueue;

	private String _resopnseTitle;

	protected AbstractRequestExecuteTask(TaskConfig taskCfg,
			BlockingQueue responseBlockingQueue) {

		super(taskCfg);

		setResponseQueue(responseBlockingQueue);
		setResopnseTitle(new StringBuffer().append(getName()).append(
				" Resopnse").toString());

	}

	/**
	 * Executes a message in this message-based task.
	 * 
	 * @param message
	 *            The message that contains the operation to be executed.
	 */
	public final void execute(Object message) {
		// A null message also fails this check, and the error message prints "null" for its class.
		if (message instanceof MamRequest == false) {
			throw new IllegalArgumentException(new StringBuffer().append(
					"Attempt to send message from [class=").append(
					message == null ? "null" : message.getClass().toString())
					.append("] to local task [name=")
					.append(getName())
					.append("] which isn't instanceof class CmdbRequest")
					.toString());
		}

		MamRequest request = (MamRequest) message;
		MamResponse response = new MamResponseImpl("N/A", request.getID(),
				request.getContext());

		// An exception replaces the response with an error response, but the return in the catch
		// does not skip the finally block, so that response is still queued.
		try {
			execute(request, response);
		} catch (Throwable t) {

			response = taskErrorHandling(t, request.getID());

			return;
		} finally {

			// A null response can only come from taskErrorHandling or from execute(request,
			// response) replacing nothing, so this guards later getID calls.
			if (response == null) {

				response = new MamResponseException(
						"Got 'null' response for unknown reason.", request
								.getID());
			}

			// Only synchronous requests get a response; asynchronous ones are executed and their
			// response is dropped.
			if (request.isSynchronic()) {

				// A response whose ID differs from the request is swapped for an error response
				// carrying the request ID, so the waiting caller is still matched.
				if (response.getID().equals(request.getID()) == false) {

					String errorMsg = new StringBuffer().append(
							"\nGot response with ID (").append(
							response.getID()).append(
							") which is different from request ID (").append(
							request.getID()).append("):\n").append(
							"Return new CmdbResponseException with the request ID as error handling\n")
							.append("The oreginal response:\n").append(
									response.toString()).toString();

					response = new MamResponseException(errorMsg, request
							.getID());
				}

				getResponseQueue().put(response);
			}
		}
	}

	/**
	 * Executes a request's operation within the CMDB API. This method
	 * acquires/releases the appropriate lock to protect the CMDB.
	 * 
	 * @param reqest
	 *            The request that contains a CMDB operation to be executed.
	 * @param response
	 *            The response in which the execution results will be kept.
	 * @throws MamResponseException
	 *             If an error occurs while executing the request.
	 */
	protected void execute(MamRequest reqest, MamResponse response)
			throws MamResponseException {

		MamOperation operation = reqest.getOperation();

		response.setMessage(getResopnseTitle());

		MamCustomerData customerData = getCustomerData(reqest.getCustomerID());

		// Updates take the write lock and all other operations take the read lock; the lock type
		// decides how many may run together.
		MamLock lock = getOperationLock(operation, customerData);

		// The lock is taken before the try, so unlock runs only when lock succeeded.
		lock.lock();

		try {

			operation.execute(customerData.getCommonManager(), response);
		} finally {

			lock.unlock();
		}
	}

	/**
	 * Override to get the equivalent customer data of a given MAM customer ID.
	 * 
	 * @param customerID
	 *            MAM customer ID representing a CMDB store.
	 * @return The requested customer's data.
	 */
	protected abstract MamCustomerData getCustomerData(MamCustomerID customerID);

	private MamLock getOperationLock(MamOperation operation,
			MamCustomerData customerData) {

		// Only CmdbUpdate operations count as writes; any other operation that changes data would
		// run under a read lock.
		if (operation instanceof CmdbUpdate) {

			return customerData.getWriteLock();
		}
		return customerData.getReadLock();
	}

	public final String getResopnseTitle() {
		return _resopnseTitle;
	}

	private void setResopnseTitle(String resopnseTitle) {
		_resopnseTitle = resopnseTitle;
	}

	protected BlockingQueue getResponseQueue() {
		return _responseQueue;
	}

	private void setResponseQueue(BlockingQueue responseQueue) {

		if (responseQueue == null) {

			throw new IllegalArgumentException(
					"Attempt to set 'null' response queue");
		}

		_responseQueue = responseQueue;
	}

	private MamResponseException taskErrorHandling(Throwable t, String requestID) {
		String errorMsg = new StringBuffer().append(
				"Local Task Internal Error, ").append(this).append(": ")
				.append(t).toString();
		_logger.error(errorMsg, t);
		{

			// An existing MamResponseException is returned as is, keeping its own request ID.
			if (t instanceof MamResponseException) {
				return (MamResponseException) t;
			}
			return new MamResponseException(errorMsg, t, requestID);
		}
	}
}
