/*
 * Receives per-action add, remove and cancel-all events keyed by tql and rule name, and, through
 * UpdateListener, the object change callbacks.
 */
package dortanor.framework.server.correlation.runtime;

import dortanor.common.correlation.types.CorrelationAction;

public interface CorrelationQueue extends UpdateListener{
	
	
	public void onAddAction(String tqlName, String ruleName, CorrelationAction action);
	public void onRemoveAction(String tqlName, String ruleName, CorrelationAction action);
	public void onCancelAll();
	
}
