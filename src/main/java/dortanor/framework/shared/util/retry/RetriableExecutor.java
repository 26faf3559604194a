package dortanor.framework.shared.util.retry;

import dortanor.framework.shared.util.retry.exception.RetryFailException;
import dortanor.framework.shared.util.retry.exception.RetryFailUnexpectedCheckedException;

import java.io.Serializable;

/**
 * <code>RetriableExecutor</code> - performs retries to execute the given <code>Retriable</code> task.    
 * implementations of this interface are thread safe.
 */
public interface RetriableExecutor extends Serializable{

	/**
	 * executes retry operations on <code>Retriable</code> action.
	 * note that it is the <code>Retriable</code> object responsibility to determine 
	 * weather specific exception should cause retry of action.  
	 * @throws RetryFailException  if retries failed and action considered as failed 
	 * @throws RetryFailUnexpectedCheckedException , if exception of unexpected type is raised  
	 */
	public void execute(Retriable action)throws RetryFailException, RetryFailUnexpectedCheckedException;
	
}
