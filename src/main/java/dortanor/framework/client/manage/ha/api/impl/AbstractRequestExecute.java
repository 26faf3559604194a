/*
 * Base for retriable MAM API calls that act on one request: it stores the request given at
 * construction so that subclasses can pass it to the service access.
 */
package dortanor.framework.client.manage.ha.api.impl;

import dortanor.framework.client.base.ha.controller.service.MamServiceAccess;
import dortanor.framework.shared.manage.MamRequest;

abstract class AbstractRequestExecute extends AbstractRetriableInvokeMamApi {

	private MamRequest _cmdbRequest;
	
	protected AbstractRequestExecute(MamServiceAccess cmdbApi, MamRequest cmdbRequest) {
		super (cmdbApi);
		setCmdbRequest(cmdbRequest);
	}

	protected MamRequest getCmdbRequest() {
		return _cmdbRequest;
	}

	private void setCmdbRequest(MamRequest request) {
		_cmdbRequest = request;
	}
}
