/*
 * Gives each correlation operation its name and execution queue.
 */
package dortanor.framework.shared.correlation.operation;

import dortanor.framework.shared.manage.operation.impl.AbstractMamOperation;

public abstract class AbstractCorrelationOpereration extends AbstractMamOperation {
	

	/**
	 * The fully qualified class name, so each concrete subclass gets a distinct name.
	 */
	public String getOperationName() {
		return getClass().getName();
	}

	/**
	 * One fixed queue name for any subclass that does not override it.
	 */
	public String getExecutionTaskQueueName() {
		return "Correlation task";
	}
}
