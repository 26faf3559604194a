package dortanor.framework.shared.util.retry.impl;

import dortanor.framework.shared.util.retry.Retriable;
import dortanor.framework.shared.util.retry.RetriableExecutor;
import dortanor.framework.shared.util.retry.exception.RetryFailException;
import dortanor.framework.shared.util.retry.exception.RetryFailUnexpectedCheckedException;

/**
 * abstract implementation of <code>RetriableExecutor</code>.
 */
abstract class AbstractRetriableExecutor implements RetriableExecutor {

	/** number of expected retries */
	private int _retriesNum;
	
	/** time interval between two consequent retries */
	private long _intervalBetweenRetries;
	
	
	/**  
     * Called by subclasses , initializes object to be created.
     * @retriesNum -  number of retries to be performed in case of failure
     * @intervalBetweenRetriesMillSec - time interval between two consequent retries. 
     */
	AbstractRetriableExecutor(int retriesNum, long intervalBetweenRetriesMillSec){
		
		// Both setters reject negative values with IllegalArgumentException, so a bad executor
		// fails at construction rather than during execute.
		setRetriesNum(retriesNum);
		setIntervalBetweenRetries(intervalBetweenRetriesMillSec);
	}
	
	/**
	 * Invoked by template (this <code>execute</code> method) to perform retries.
	 * this execute method is implemented at  specific implementation.
	 * @param action - object that expresses the action to be executed.
	 * @throws RetryFailException  if retries performed and action considered as failed 
	 * @throws RetryFailUnexpectedCheckedException, exception of unexpected type is raised
	 */
	protected abstract void doExecute(Retriable action)throws RetryFailException, RetryFailUnexpectedCheckedException;

	
	/* 
	 * (non-Javadoc)
	 * @see dortanor.framework.shared.util.retry.RetriableExecutor#execute(dortanor.framework.shared.util.retry.Retriable)
	 */
	public void execute(final Retriable action)throws RetryFailException, RetryFailUnexpectedCheckedException{
		
		// Validation runs before any attempt, so a null action or an empty exception list never
		// reaches performAction.
		validate(action);
		
		// Any exception from validate propagates directly and is never wrapped as a retry failure.
		doExecute(action);
	}
	
	
	/**
	 * @return Returns the retriesNum - expected number of retries for this executor
	 */
	public int getRetriesNum() {
		return _retriesNum;
	}
	
	/**
	 * @param retriesNum - number of retries to be performed in case of failure
	 */
	private void setRetriesNum(final int retriesNum) {
		// Zero is allowed and means one attempt with no retry.
		if(retriesNum < 0){
			throw new IllegalArgumentException("retries number is less than zero !!!");
		}
		this._retriesNum = retriesNum;
	}
	
	/**
	 * get interval between retries for this executor
	 * @return Returns the intervalBetweenRetries - time interval in msec between two consequent retries
	 */
	public long getIntervalBetweenRetries() {
		return _intervalBetweenRetries;
	}
	/**
	 * @param intervalBetweenRetries The intervalBetweenRetries to set.
	 */
	private void setIntervalBetweenRetries(final long intervalBetweenRetries) {
		// Zero is allowed and means the next retry starts immediately.
		if(intervalBetweenRetries < 0){
			throw new IllegalArgumentException("interval between retries (msec) is less than zero !!!");
		}
		this._intervalBetweenRetries = intervalBetweenRetries;
	}
	
	/**
	 * verify input
	 * @param action - object that expresses the action to be executed.
	 */
	protected void validate(Retriable action){
		
		if(action == null){
			throw new IllegalArgumentException("retriable is null !!!");
		}
		
		// An action that lists no exceptions could never retry, so it is refused up front.
		if( (action.getListOfExceptions() == null) ||
			(action.getListOfExceptions().length == 0)){
			
			throw new IllegalArgumentException("there are no exceptions to catch for retry in retriable !!!");
		}
	}
	
	
	/**
	 * verifies whether exception is one of retry expected (these exceptions should cause retry).
	 * @param expectedException - list of exceptions that are expected and thus can cause retry.
	 * @param exception
	 * @return <code>true</code> if exception is an instance of one of the exceptions that specified in input list.
	 */
	protected boolean isExpectedException(final Class[] expectedException, Throwable exception){
		
		// Matching uses isInstance, so listing a superclass such as Exception covers all of its
		// subclasses.
		for(int i=0; i< expectedException.length; i++){
			
			// this exception can cause retry mechanism since it is expected exception
			if(expectedException[i].isInstance(exception)){
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * latency processing before next retry. executor shouldn't handle interruption by itself, thrown exception
	 * is just swallowed.
	 */
	protected void waitForNextRetry(){
		
		// An interrupt cuts the wait short and the next attempt starts early; the interrupted flag
		// stays cleared.
		try{
			Thread.sleep(this.getIntervalBetweenRetries());
			
		}catch(java.lang.InterruptedException ex){
			// executor shouldn't handle interruption by itself
		}	
	}
	
	
	/**
	 * These are loaded lazily on first use by rethrowUnexpectedException and then cached for the
	 * whole class.
	 */
	static Class errorClass = null; 
	static Class runtimeExceptionClass = null;
	
	/**
	 *re-throws exception that not considered as one of predefined expected exception
	 *
	 * @param exception
	 * @throws Error because error is not caught normally and it does causes unchecked exceptions 
	 * that should lead to termination of this method.   
	 * @throws RuntimeException since it can be thrown anywhere 
	 * @throws RetryFailUnexpectedCheckedException since this exception represents unpredicted checked exceptions 
	 * (or corrupted checked exception for current implementation)  
	 */
	protected void rethrowUnexpectedException(Throwable exception) throws RetryFailUnexpectedCheckedException{
		
		
		// Errors are rethrown unchanged, so callers see the same Error type the action raised.
		if(errorClass ==null){
			errorClass = classForName("java.lang.Error"); 
		}
		
		// this exception can NOT cause retry 
		if(errorClass.isInstance(exception)){
			throw (Error)exception;
		}
		
		// RuntimeExceptions are also rethrown as they are; only checked throwables reach the
		// wrapping below.
		if(runtimeExceptionClass ==null){
			runtimeExceptionClass = classForName("java.lang.RuntimeException"); 
		}
		// this exception can NOT cause retry 
		if(runtimeExceptionClass.isInstance(exception)){
			throw (RuntimeException)exception;
		}

		// this exception  can NOT cause retry - shouldn't happen as checked exception should be caught 
		throw new RetryFailUnexpectedCheckedException("fail during retries due to unknown error, details: ",exception);
	}
	
	
	/**
	 * A missing core class becomes NoClassDefFoundError, so callers need no checked-exception
	 * handling.
	 */
	static Class classForName(String className)
    {
		try
		{
			return Class.forName(className);
		}
		catch (ClassNotFoundException ex)
		{
			throw new NoClassDefFoundError(ex.getMessage());
		}
    }
}
