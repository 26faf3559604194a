/*
 * Retriable action that asks the service access to handle one request and keeps the returned
 * response; its description names the request for logs.
 */
package dortanor.framework.client.manage.ha.api.impl;

import dortanor.framework.client.base.ha.controller.service.MamServiceAccess;
import dortanor.framework.shared.manage.MamRequest;

import com.mercury.infra.utils.logger.Log;
import com.mercury.infra.utils.logger.LogFactory;

class HandleRequest extends AbstractRequestExecute {

	// the class object is looked up once and cached
	private static Log _logger = 
		LogFactory.getEasyLog(HandleRequest._handleRequestClass == null ?
			_handleRequestClass = loadClass("dortanor.framework.client.manage.ha.api.impl.HandleRequest") :
				HandleRequest._handleRequestClass);
	
	public HandleRequest(MamServiceAccess cmdbApi, MamRequest cmdbRequest) {
		super (cmdbApi, cmdbRequest);
	}
	
	/**
	 * Stores the service's reply so that MamApiControlledFacadeImpl can read it through
	 * getResponse after the executor finishes.
	 */
	public void performAction() throws Throwable {
	    setCmdbResponse (getCmdbApi().handleReqest(getCmdbRequest()));
	}
	
	public String getActionDescription() {
	    return new StringBuffer().
                append ("handle request [").
                append (getCmdbRequest()).
                append ("]").toString();
	}
	
	public Log getLogger() {
		return _logger;
	}

    static Class _handleRequestClass;
	/**
	 * Turns a missing class into NoClassDefFoundError, an unchecked error, so the lookup can run
	 * inside the static logger initializer.
	 */
	static Class loadClass (String className) {
	    try {
	        return Class.forName (className);
	    } catch (ClassNotFoundException cnfe) {
	        throw new NoClassDefFoundError (cnfe.getMessage());
	    }
	}
}
