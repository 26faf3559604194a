package dortanor.framework.shared.util.retry.impl;

import dortanor.framework.shared.util.retry.Retriable;
import dortanor.framework.shared.util.retry.exception.RetryFailException;
import dortanor.framework.shared.util.retry.exception.RetryFailUnexpectedCheckedException;

import com.mercury.infra.utils.logger.Log;

/**
 * default implementation of <code>RetriableExecutor</code>
 */
class DefaultRetriableExecutorImpl extends AbstractRetriableExecutor {

	/**  
     * Called (by factory) to create a new instance of the DefaultRetriableExecutorImpl class.
     * @retriesNum -  number of retries to be performed in case of failure
     * @intervalBetweenRetriesMillSec - time interval between two consequent retries. 
     */
	public DefaultRetriableExecutorImpl(final int retriesNum, final long intervalBetweenRetriesMillSec){
		// The superclass validates the arguments, so negative values fail here.
		super(retriesNum, intervalBetweenRetriesMillSec);
	}

	
	/* (non-Javadoc)
	 * @see dortanor.framework.shared.util.retry.impl.AbstractRetriableExecutor#doExecute(dortanor.framework.shared.util.retry.Retriable)
	 */
	protected void doExecute(final Retriable action)throws RetryFailException, RetryFailUnexpectedCheckedException{

		
		// The count starts at getRetriesNum() and falls to 0, so the action runs at most
		// retriesNum + 1 times. For example, 2 gives 3 attempts. The loop only ends by return or
		// throw.
		for(int retryNum = this.getRetriesNum(); ;retryNum --){
		
			try{
				// Each attempt calls the same action again, which is why actions are expected to
				// be idempotent.
				action.performAction();
				
				// if the action succeeded - return normally
				return;
		
			}catch(Throwable th){
				
				// ensure that this exception should handled by retry 
				Class[] expectedExceptionList = action.getListOfExceptions();
				// The list is re-read on every failure. An unlisted throwable ends the loop
				// immediately, with no further attempts.
				if( ! isExpectedException(expectedExceptionList, th)){
					
					// this exception should NOT cause retry 
					rethrowUnexpectedException(th);
				}
					
				// this exception should cause retry 
				errorLog(	retryNum,
							" failed to perform ["+action.getActionDescription() +
							"]. Wait for "   + this.getIntervalBetweenRetries() + 
							" msec till next try." ,
							action.getLogger());
				
				
				// swallow error and wait if retries left
				if(retryNum >0){
						
					//wait till next retry
					waitForNextRetry();
					
				}else{
					// throw exception since no more retries left
					throw new RetryFailException(
							"failed to execute after "+ getRetriesNum() + " retries, details:",th);
				}
			}
		}// end-of-for
		
	}
	
	/**
	 * records error
	 * @param retryNum
	 * @param logMEssage
	 * @param logger
	 */
	private void errorLog(int retryNum, String logMEssage, Log logger){
		
		// A null logger is allowed and simply turns logging off.
		if(logger == null){
			return;
		}
		
		// The first failure is logged without a number. Later ones are numbered 1, 2, and so on.
		// For example, with 2 retries and retryNum 0, the message is "retry number 2".
		if(retryNum == getRetriesNum()){
			logger.error(logMEssage);
		}else{
			logger.error("retry number " + (this.getRetriesNum() - retryNum)+ " : " + logMEssage );
		}
	}
}
