/*
 * Base for MamServiceAccess implementations: it supplies the request handling and leaves the
 * transport to subclasses. executeOperation wraps an operation and its context into a request and
 * sends it through handleReqest. handleReqest and getResponse are final and call the subclass
 * hooks doHandleReqest and doGetResponse. Both turn a MamCustomerNotExistException into a
 * ServiceLocationMismatchException, so callers see one exception type for that case.
 */
package dortanor.framework.client.base.ha.controller.service.impl;

import dortanor.framework.client.base.ha.controller.service.MamServiceAccess;
import dortanor.framework.shared.manage.MamContext;
import dortanor.framework.shared.manage.MamRequest;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.impl.MamCustomerNotExistException;
import dortanor.framework.shared.manage.impl.MamReqestImpl;
import dortanor.framework.shared.manage.impl.MamResponseException;
import dortanor.framework.shared.manage.operation.MamOperation;

import com.mercury.am.platform.controller.ServiceNotAvailableException;
import com.mercury.am.platform.controller.spi.ServiceLocationMismatchException;

abstract class AbstractMamServiceAccess implements MamServiceAccess {

    
	public MamResponse executeOperation(MamOperation operation, MamContext context, boolean isSynchronic)
    	throws MamResponseException, ServiceNotAvailableException {
        MamReqestImpl reqest = new MamReqestImpl("General CMDB request", context, operation, isSynchronic);
        // Going through handleReqest rather than the hook keeps the exception translation. The
        // response is copied into the operation only for synchronous requests.
        MamResponse response = handleReqest(reqest);
        if (isSynchronic){
        	operation.updateWithResponse(response);
        }
        return response;
	}
	
	public MamResponse executeOperation(MamOperation operation, MamContext context) 
		throws MamResponseException, ServiceNotAvailableException{
	   
	    // The two-argument form always runs synchronously, so the operation is always updated with
	    // the response.
	    return executeOperation(operation, context, true);
	}
	    
    public final MamResponse handleReqest(MamRequest reqest) 
    	throws MamResponseException, ServiceNotAvailableException{
    	
    	try {
    		return doHandleReqest(reqest);
		}
		catch (MamCustomerNotExistException e) {
			throw new ServiceLocationMismatchException(e); 
		}
    }
    
    public final MamResponse getResponse(MamRequest reqest) 
    		throws MamResponseException, ServiceNotAvailableException{
    	
    	try {
    		return doGetResponse(reqest);
		}
		catch (MamCustomerNotExistException e) {
			throw new ServiceLocationMismatchException(e); 
		}
    }


    /**
     * Implementations make the actual call. Exceptions they throw, other than
     * MamCustomerNotExistException, pass through handleReqest and getResponse unchanged.
     */
    protected abstract MamResponse doHandleReqest(MamRequest reqest) 
    	throws MamResponseException, ServiceNotAvailableException;
    
    protected abstract MamResponse doGetResponse(MamRequest reqest) 
    	throws MamResponseException, ServiceNotAvailableException;
}
