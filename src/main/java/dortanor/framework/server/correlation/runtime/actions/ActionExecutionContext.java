/*
 * Gives access to correlation action state; getState returns null.
 */
package dortanor.framework.server.correlation.runtime.actions;

public class ActionExecutionContext {

	public CorrelationActionState getState() {
		return null;
	}

}
