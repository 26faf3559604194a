package dortanor.framework.shared.util.retry;

import com.mercury.infra.utils.logger.Log;

import java.io.Serializable;

/**
 * <code>Retriable</code> represents a task to be performed with retries by <code>RetriableExecutor</code>.
 */
public interface Retriable extends Serializable{

	/**
	 * performs action. this method should be idempotent.
	 * @throws any exception that complies with predicate (for specific implementation) to be swallowed during
	 * retries (by this method contract - no more  than fixed number of retries will be performed and exception
	 * will be propagated to caller).
	 */
	public void performAction() throws Throwable;
	
	/**
	 * @return list of exception classes that are expected and for each using this method is allowed to swallow 
	 * and perform retry. 
	 */
	public Class[] getListOfExceptions();
	
	/**
	 * @return short description of the action - useful for messages / logging
	 */
	public String getActionDescription();
	
	/**
	 * @return logger for failure of specific action (could be <code>null</code>)
	 */
	public Log getLogger();
}
