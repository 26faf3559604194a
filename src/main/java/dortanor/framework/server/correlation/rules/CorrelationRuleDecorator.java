/*
 * Wraps a CorrelationRule as an immutable rule that update can reinitialise in place. update first
 * obtains a diff that compares this object with the incoming rule, then copies the rule's actions,
 * description and active flag while keeping its own name and tql name. getNodes merges the element
 * ids keyed in the object and link maps into one PatternElementNumbers set, which the diff
 * iterates.
 */
package dortanor.framework.server.correlation.rules;

import dortanor.common.correlation.types.CorrelationRule;
import dortanor.common.correlation.types.impl.ImmutalbeCorrelationRule;
import dortanor.framework.server.correlation.diff.CorrelationRuleDiff;

import com.mercury.topaz.cmdb.shared.tql.definition.id.PatternElementNumber;
import com.mercury.topaz.cmdb.shared.tql.definition.id.PatternElementNumbers;
import com.mercury.topaz.cmdb.shared.tql.definition.id.impl.PatternElementNumberFactory;

import java.util.Iterator;
import java.util.Set;

public class CorrelationRuleDecorator extends ImmutalbeCorrelationRule{
	public CorrelationRuleDecorator(CorrelationRule rule){
		super(rule.getName(), rule.getTqlName(),
				rule.getObjectActions(), rule.getLinkActions(),
				rule.getDescription(), rule.isActive());
	}
	
	public CorrelationRuleDiff update(CorrelationRule rule){
		// The diff must be taken before init, because init overwrites the state that the
		// comparison reads as the original.
		CorrelationRuleDiff diff = CorrelationRuleDiff.Factory.getDiff(this, rule);
		init(rule);
		return diff;
		
	}
	
	
	public PatternElementNumbers getNodes() {
		PatternElementNumbers ret = PatternElementNumberFactory.createElementNumbers();
		addNodes(ret, getObjectMap().keySet());
		addNodes(ret, getLinkMap().keySet());
		return ret;
	}
	private void addNodes(PatternElementNumbers ret, Set set) {
		for(Iterator iter = set.iterator(); iter.hasNext();){
			PatternElementNumber node = (PatternElementNumber)iter.next();
			ret.addElementId(node);
		}
	}
	
	private void init(CorrelationRule rule) {
		// Name and tql name come from this object and not from rule, so an update never renames
		// the rule or moves it to another tql.
		this.init(getName(), getTqlName(), 
				rule.getObjectActions(), rule.getLinkActions(), 
				rule.getDescription(), rule.isActive());
	}
	
	
}
