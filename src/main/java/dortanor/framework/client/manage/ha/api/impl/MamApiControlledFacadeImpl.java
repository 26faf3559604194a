/*
 * Implements the MAM API by wrapping each call in a retriable action and running it through one
 * shared retry executor. Each public method first looks up the service access for the customer in
 * the context, then builds the matching action around it and passes it to executeRetriable. That
 * method maps retry failures to MamResponseException and then reads the response the action
 * stored. The retry count and interval come from system properties read once at construction.
 */
package dortanor.framework.client.manage.ha.api.impl;

import dortanor.framework.client.base.ha.controller.service.MamServiceAccess;
import dortanor.framework.client.manage.ha.api.MamApiControlledFacade;
import dortanor.framework.shared.manage.MamContext;
import dortanor.framework.shared.manage.MamRequest;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.impl.MamResponseException;
import dortanor.framework.shared.manage.operation.MamOperation;
import dortanor.framework.shared.util.retry.RetriableExecutor;
import dortanor.framework.shared.util.retry.exception.RetryFailException;
import dortanor.framework.shared.util.retry.exception.RetryFailUnexpectedCheckedException;
import dortanor.framework.shared.util.retry.impl.RetriableExecutorFactory;

import com.mercury.am.platform.controller.LocatorJMXFacade;
import com.mercury.am.platform.controller.Service;
import com.mercury.am.platform.controller.ServiceDescriptor;
import com.mercury.am.platform.controller.ServiceLocator;

class MamApiControlledFacadeImpl implements MamApiControlledFacade {

    private RetriableExecutor _retriableExecutor;
    
    public MamApiControlledFacadeImpl() {
        int retriesNum = 1;
        long interval = 15000;
        // defaults are kept when a property is missing or not a number
        String prop = System.getProperty ("mamControllRetriesNum");
        try {
            retriesNum = Integer.parseInt (prop);
        } catch (NumberFormatException nfe) {}
        
        prop = System.getProperty ("mamControllInterval");
        try {
            interval = Long.parseLong (prop);
        } catch (NumberFormatException nfe) {}
        
        // The executor is built once here and shared by every call on this instance, so property
        // changes after construction are not seen.
        setRetriableExecutor (RetriableExecutorFactory.create (retriesNum, interval));
    }
    
    public MamResponse executeOperation(MamOperation operation, MamContext context) throws MamResponseException {
		ExecuteMamOperation executeMamOperation = new ExecuteMamOperation (getServiceAccessForCustomer (context), operation, context);		
        // Operations carry no request ID, so failures are tagged with "N/A" instead.
        return executeRetriable (executeMamOperation, "N/A");
	}

	public MamResponse executeOperation(MamOperation operation, MamContext context, boolean isSynchronic) throws MamResponseException {
		ExecuteMamOperationInMode executeCMDBOperationInMode = new ExecuteMamOperationInMode (getServiceAccessForCustomer (context), operation, context, isSynchronic);
		return executeRetriable(executeCMDBOperationInMode,"N/A");
	}

	/**
	 * Uses the request's own context for the customer lookup and its ID to tag any failure.
	 */
	public MamResponse handleReqest(MamRequest reqest) throws MamResponseException {
        HandleRequest handleRequest = new HandleRequest (getServiceAccessForCustomer (reqest.getContext()), reqest);
        return executeRetriable (handleRequest, reqest.getID());
    }
    
    public MamResponse getResponse(MamRequest reqest) throws MamResponseException {
        ReturnResponse returnResponse = new ReturnResponse (getServiceAccessForCustomer (reqest.getContext()),reqest);
        return executeRetriable (returnResponse, reqest.getID());
    }
    
    /**
     * Looks the service access up again on every call rather than caching it, using the "ViewSys"
     * service and the context's customer ID to pick the descriptor; any lookup error becomes a
     * MamResponseException carrying the context text.
     */
    private MamServiceAccess getServiceAccessForCustomer(MamContext context) {
        Service cmdbService = Service.getService ("ViewSys");
        ServiceDescriptor descritpor = ServiceDescriptor.getDescriptor(cmdbService, context.getCustomerID().getID());
        ServiceLocator locator = LocatorJMXFacade.getFacade();
        MamServiceAccess cmdbServiceAccess = null;
        try {
			cmdbServiceAccess = (MamServiceAccess) locator.getServiceAccess (descritpor);
	    } catch (Exception e) {
			throw new MamResponseException ("cannot access CMDB server due to error: " + e, e, context.toString());
		}
        
        return cmdbServiceAccess;
    }
    
    /**
     * Only the two retry failure types are converted; when execute returns normally, the response
     * returned is whatever the action stored through setCmdbResponse.
     */
    private MamResponse executeRetriable (MamApiInvokeRetriable retriable, String responseId) throws MamResponseException {
	    try {
	        getRetriableExecutor().execute (retriable);
	    } catch (RetryFailException rfe) {
	        throw new MamResponseException ("failed to invoke MAM API due to exception: " + rfe, rfe, responseId);
	    } catch (RetryFailUnexpectedCheckedException rfue) {
	        throw new MamResponseException ("failed to invoke MAM API due to exception: " + rfue, rfue, responseId);
	    }
	    
	    return retriable.getResponse();
	}

    private RetriableExecutor getRetriableExecutor() {
        return _retriableExecutor;
    }

    private void setRetriableExecutor(RetriableExecutor retriableExecutor) {
        // A null executor would only fail later at the first call, so it is rejected here during
        // construction.
        if (retriableExecutor == null) {
            throw new IllegalArgumentException ("retrieable executor is null !!!");
        }
        _retriableExecutor = retriableExecutor;
    }

}
