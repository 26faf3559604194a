/*
 * Copies another CorrelationAction's condition, severity function, policy, message function,
 * trigger and affected elements into the immutable superclass. Each instance also carries an
 * object id field that is filled in during construction.
 */
package dortanor.framework.server.correlation.rules;

import dortanor.common.correlation.types.CorrelationAction;
import dortanor.common.correlation.types.impl.ImmutableCorrelationAction;

import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

public class CorrelationActionDecorator extends ImmutableCorrelationAction{

	private CmdbObjectID oid = nextId();
	
	public CorrelationActionDecorator(CorrelationAction other){
		super(other.getCondition(), other.getSeverityFunction(), other.getPolicy(), other.getMessageFunction(), other.getTrigger(), other.getAffected());
	}
	// no id generation yet
	private CmdbObjectID nextId() {
		return null;
	}
	
	
}
