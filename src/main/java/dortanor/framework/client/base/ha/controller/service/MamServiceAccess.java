package dortanor.framework.client.base.ha.controller.service;

import dortanor.framework.shared.manage.MamContext;
import dortanor.framework.shared.manage.MamRequest;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.impl.MamResponseException;
import dortanor.framework.shared.manage.operation.MamOperation;

import com.mercury.am.platform.controller.ServiceAccess;
import com.mercury.am.platform.controller.ServiceNotAvailableException;

/**
 * Request/response access on top of ServiceAccess. handleReqest and getResponse take a prepared
 * MamRequest, while executeOperation builds the request from an operation and a context. The
 * two-argument executeOperation is the synchronous case. Every method can fail with
 * ServiceNotAvailableException when the backing service cannot be reached, in addition to
 * MamResponseException from processing the request.
 */
public interface MamServiceAccess extends ServiceAccess {
	
        /**
         * sends MamReqest for processing, method doesn't return until MamReqest is
         * actually processed. that is after calling method all operations included in given 
         * MamReqest is likely to be perfomed.
         * The result of MamReqest (the collection of MamResponses) is send back as returned object of the method.
         * @param reqest
         * @throws MamResponseException
         */
        public MamResponse handleReqest(MamRequest reqest) 
			throws MamResponseException, ServiceNotAvailableException;
        
        /**
         * sends MamReqest for processing, method doesn't return until MamReqest is
         * actually processed.
         * The result of MamReqest (the collection of MamResponses) is send back as returned object of the method.
         * @param reqest
         * @throws MamResponseException
         */
        public MamResponse getResponse(MamRequest reqest)  
        	throws MamResponseException, ServiceNotAvailableException;
        
        /**
		 * gets operation and context to execute. the oepration is executed or schaduled to be executed 
		 * depandant on the parameter isSynchronic.  <b>The response of a synchronic execution is
		 * filled into the operation: operation.updateWithResponse( mamResponse )</b>
		 * @param operation
		 * @param context
		 * @param isSynchronic - true:		will be execute immediately <br>
		 * 						 false:		will be scheduled for later execution
		 * @return - the respoinse of the execution
		 */
		public MamResponse executeOperation(MamOperation operation, MamContext context, boolean isSynchronic)  
			throws MamResponseException, ServiceNotAvailableException;
		
		/**
		 * executes the given operation synchronically and fills the current MamOperation with the result.
		 * @param operation
		 * @param context
		 * @return - the response received
		 */
		public MamResponse executeOperation(MamOperation operation, MamContext context)  
			throws MamResponseException, ServiceNotAvailableException;
}
