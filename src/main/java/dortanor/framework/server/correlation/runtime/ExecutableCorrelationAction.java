/*
 * Runtime form of a correlation action, keyed by a CmdbPatternID and driven through start, the
 * add/remove/update callbacks that take an UpdateMap, and cancelAction. The nested factory turns a
 * CorrelationAction into an AnyExecutableAction when its policy type is 0 and throws otherwise. It
 * converts the condition, message and severity functions through their server-side factories and
 * derives the key from a string built by createActionId.
 */
package dortanor.framework.server.correlation.runtime;

import dortanor.common.correlation.types.CorrelationAction;
import dortanor.framework.server.conditions.SingleIntAttributeCondition;
import dortanor.framework.server.correlation.runtime.actions.AbstractSeverityFunction;
import dortanor.framework.server.correlation.runtime.actions.CorrelationActionState;
import dortanor.framework.server.correlation.runtime.actions.any.AnyExecutableAction;
import dortanor.framework.server.correlation.types.UpdateMap;
import dortanor.framework.server.messages.ServerMessageFunction;

import com.mercury.topaz.cmdb.shared.tql.definition.id.CmdbPatternID;
import com.mercury.topaz.cmdb.shared.tql.definition.id.PatternElementNumber;
import com.mercury.topaz.cmdb.shared.tql.definition.id.impl.CmdbPatternIDFactory;

import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

public interface ExecutableCorrelationAction {
	public CmdbPatternID getKey();
	public void start();
	public void executeAdd(UpdateMap map);
	public void executeRemove(UpdateMap map);
	public void executeUpdate(UpdateMap map);
	
	
	public void cancelAction();
	
	public PatternElementNumber getTriggerNode();
	public CorrelationActionState getState();
	
	static class ExecutableCorrelationActionFactory{
		 
		public ExecutableCorrelationAction createAction(
				ExecutableCorrelationActionContext context, 
				String tqlName, String ruleName, 
				CorrelationAction action
				){
			ExecutableCorrelationAction ret = null;
			// policy type 0 is the only supported one (ANY)
			if(action.getPolicy().getType() == 0){
				CmdbPatternID id = createActionId(ruleName, action);
				// Each shared definition is turned into its server-side executable form before
				// being handed to the action.
				SingleIntAttributeCondition condition = SingleIntAttributeCondition.Factory.getCondition(action.getCondition());
				ServerMessageFunction messageFunction = ServerMessageFunction.Factory.getMessageFunction(action.getMessageFunction());
				AbstractSeverityFunction severityFunction = AbstractSeverityFunction.Factory.getSeverityFunction(action.getSeverityFunction());
				ret = new AnyExecutableAction(id, context,
						action.getTrigger(),
						action.getAffected(),
						tqlName,
						condition,
						messageFunction,
						severityFunction,
						ruleName);	
			}else{
				// Any policy type other than 0 ends creation with an unchecked exception, so
				// callers never receive null from this method.
				throw new UnsupportedOperationException("doesn't support RANGE or ALL policies");
			}
			return ret;
			
		}

		public CmdbPatternID createActionId(String ruleName, CorrelationAction action) {
			Iterator itr = action.getAffected().getElementIdsIterator();
			// Sorting the affected ids makes the key independent of iteration order; TreeSet's
			// natural ordering requires the elements to be mutually comparable.
			SortedSet set = new TreeSet();
			while(itr.hasNext()){
				set.add((itr.next()));
			}
			
			// The key joins the trigger, "->", the sorted affected set, the severity category and
			// the rule name, followed directly by the action's own string. Example: trigger 1 and
			// affected 3, 2 give a key that starts "1->[2, 3]:". The same action under another
			// rule name therefore gets a different id.
			String key = new StringBuffer().append(action.getTrigger()).append("->").append(set).append(":").append(action.getSeverityFunction().getCategory()).append(":").append(ruleName).append(action).toString();
			return CmdbPatternIDFactory.createObjectID(key);
		}
	}
	
	public static final ExecutableCorrelationActionFactory Factory = new ExecutableCorrelationActionFactory();
}
