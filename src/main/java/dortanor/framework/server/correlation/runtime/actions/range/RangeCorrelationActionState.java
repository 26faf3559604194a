/*
 * Marker type for the state of a range correlation action; it adds no members to
 * CorrelationActionState.
 */
package dortanor.framework.server.correlation.runtime.actions.range;

import dortanor.framework.server.correlation.runtime.actions.CorrelationActionState;

public interface RangeCorrelationActionState
        extends CorrelationActionState {

}
