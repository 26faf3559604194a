package dortanor.framework.shared.util.retry.impl;

import dortanor.framework.shared.util.retry.RetriableExecutor;

/**
 * factory
 */
public class RetriableExecutorFactory {

	/**  
     * Creates a new instance of RetriableExecutor. The <code>RetriableExecutor</code> returned 
     * is one created by <code>DefaultRetriableExecutorImpl</code> implementation. 
     * @retriesNum -  number of retries to be performed in case of failure
     * @intervalBetweenRetriesMillSec - time interval between two consequent retries. 
     */
	public static RetriableExecutor create(final int retriesNum, final long intervalBetweenRetriesMillSec){
		// Arguments are checked by the constructor, which throws IllegalArgumentException on
		// negative values.
		return new DefaultRetriableExecutorImpl(retriesNum, intervalBetweenRetriesMillSec);
	}
}
