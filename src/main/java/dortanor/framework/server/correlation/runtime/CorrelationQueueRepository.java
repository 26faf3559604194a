/*
 * Register and unregister entry points for CorrelationActionState objects; the class holds no
 * fields.
 */
package dortanor.framework.server.correlation.runtime;

import dortanor.framework.server.correlation.runtime.actions.CorrelationActionState;

public class CorrelationQueueRepository {
	public void register(CorrelationActionState state){}
	public void unregister(CorrelationActionState state){}
}
