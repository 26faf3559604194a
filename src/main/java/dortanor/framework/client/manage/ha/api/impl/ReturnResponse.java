/*
 * Retriable action that asks the service access for the response to an earlier request and keeps
 * it; its description names the request for logs.
 */
package dortanor.framework.client.manage.ha.api.impl;

import dortanor.framework.client.base.ha.controller.service.MamServiceAccess;
import dortanor.framework.shared.manage.MamRequest;

import com.mercury.infra.utils.logger.Log;
import com.mercury.infra.utils.logger.LogFactory;

class ReturnResponse extends AbstractRequestExecute {

	// the class object is looked up once and cached
	private static Log _logger = 
		LogFactory.getEasyLog(ReturnResponse._returnResponseClass == null ?
					_returnResponseClass = loadClass("dortanor.framework.client.manage.ha.api.impl.ReturnResponse") :
				ReturnResponse._returnResponseClass);
	
	public ReturnResponse(MamServiceAccess cmdbApi, MamRequest cmdbRequest) {
		super (cmdbApi, cmdbRequest);
	}
	
	/**
	 * Calls getResponse on the service, not handleReqest, so it fetches a result rather than
	 * submitting the request.
	 */
	public void performAction() throws Throwable {
	    setCmdbResponse (getCmdbApi().getResponse(getCmdbRequest()));
	}
	
	public String getActionDescription() {
	    return new StringBuffer().
                append ("return response, request [").
                append (getCmdbRequest()).
                append ("]").toString();
	}
	
	public Log getLogger() {
		return _logger;
	}

    static Class _returnResponseClass;
	/**
	 * Same lookup as in HandleRequest: a missing class becomes NoClassDefFoundError, since checked
	 * exceptions cannot escape the static logger initializer.
	 */
	static Class loadClass (String className) {
	    try {
	        return Class.forName (className);
	    } catch (ClassNotFoundException cnfe) {
	        throw new NoClassDefFoundError (cnfe.getMessage());
	    }
	}	
}
