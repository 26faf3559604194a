package dortanor.framework.client.manage.ha.api.impl;

import dortanor.framework.client.base.ha.controller.service.MamServiceAccess;
import dortanor.framework.shared.manage.MamResponse;

import com.mercury.am.platform.controller.ServiceNotAvailableException;

/**
 * Base for retriable calls on a located MAM service: the call is retried while the service is not
 * available, and the response of the successful attempt is kept for the caller.
 */
abstract class AbstractRetriableInvokeMamApi implements MamApiInvokeRetriable {

	private MamServiceAccess _cmdbApi;

	/**
	 * Null until an attempt returns. The subclasses set it in performAction.
	 */
	private MamResponse _cmdbResponse;

	protected AbstractRetriableInvokeMamApi(MamServiceAccess cmdbApi) {
		setCmdbApi(cmdbApi);
	}

	/**
	 * Only an unavailable service is worth another attempt; any other failure ends the call.
	 */
	public Class[] getListOfExceptions() {
		// A new array on each call, so a caller changing it affects no other call.
		return new Class[] { ServiceNotAvailableException.class };
	}

	public MamResponse getResponse() {
		return _cmdbResponse;
	}

	protected void setCmdbResponse(MamResponse cmdbResponse) {
		_cmdbResponse = cmdbResponse;
	}

	protected MamServiceAccess getCmdbApi() {
		return _cmdbApi;
	}

	private void setCmdbApi(MamServiceAccess cmdbApi) {
		// This setter is called only from the constructor, so getCmdbApi never returns null.
		if (cmdbApi == null) {
			throw new IllegalArgumentException("MAM service access is null !!!");
		}
		_cmdbApi = cmdbApi;
	}
}
