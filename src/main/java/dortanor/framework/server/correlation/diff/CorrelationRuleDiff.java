/*
 * Computes the difference between two versions of a correlation rule: actions only in the old rule
 * count as deleted, actions only in the new rule count as new, and the change of the active flag
 * is recorded. update drives this by walking the old rule's element ids and then the ids seen only
 * in the new rule. add gathers the results into the two Actions fields that the getters expose.
 * Results last until the next update call.
 */
package dortanor.framework.server.correlation.diff;

import dortanor.common.correlation.types.Actions;
import dortanor.common.correlation.types.CorrelationAction;
import dortanor.framework.server.correlation.rules.CorrelationRuleDecorator;

import com.mercury.topaz.cmdb.shared.tql.definition.id.PatternElementNumber;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class CorrelationRuleDiff{
	
	/**
	 * Enum-style type whose private constructor is reached only through the three constants below,
	 * so transitions can be compared by identity.
	 */
	private static class ActiveStateTransition{
		int type;
		
		public int getType() {
			return type;
		}
		private ActiveStateTransition(int type){
			this.type = type;
		}
	}
	public static ActiveStateTransition ACTIVATE = new ActiveStateTransition(1);
	public static ActiveStateTransition DEACTIVATE = new ActiveStateTransition(2);
	public static ActiveStateTransition NO_CHANGE = new ActiveStateTransition(3);
	
	
	
	private Actions newActions = new Actions();
	private Actions deletedActions = new Actions();
	private ActiveStateTransition stateTransition;
	public static final CorrelationRuleDiffFactory Factory = new CorrelationRuleDiffFactory();
	
	/**
	 * Recomputes the diff from scratch, so earlier results are dropped on each call. Element ids
	 * that exist only in the new rule contribute all of their actions as new actions.
	 */
	public void update(CorrelationRuleDecorator orig, CorrelationRuleDecorator newRule){
		newActions.clear();
		deletedActions.clear();
		
		// Holds the ids handled by the first loop, so the second loop adds actions only for ids
		// that appear in the new rule alone.
		Set visited = new HashSet();
		for(Iterator iter = orig.getNodes().getElementIdsIterator(); iter.hasNext();){
			PatternElementNumber number = (PatternElementNumber) iter.next();
			visited.add(number);
			Actions myActions = orig.getActions(number);
			Actions otherActions = newRule.getActions(number);
			
			add(myActions, otherActions);
		}
		for(Iterator iter = newRule.getNodes().getElementIdsIterator(); iter.hasNext();){
			PatternElementNumber number = (PatternElementNumber) iter.next();
			if(!visited.contains(number)){
				add(new Actions(), newRule.getActions(number));
			}
		}
		
		stateTransition = updateActiveState(orig.isActive(), newRule.isActive());
		
	}
	private ActiveStateTransition updateActiveState(boolean origState, boolean newState){
		if(origState == newState){
			return NO_CHANGE;
		}
		// Example: orig true and new false gives DEACTIVATE, while orig false and new true falls
		// through to ACTIVATE.
		if(origState == true && newState == false){
			return DEACTIVATE;
		}
		return ACTIVATE;
	}
	/**
	 * some weird O(n^2) comparison
	 * @param original
	 * @param newActions
	 */
	public void add(Actions original, Actions newActions){
		//check for deleted actions
		for(Iterator itr = original.iterator(); itr.hasNext();){
			CorrelationAction action = (CorrelationAction)itr.next();
			// The second argument is modified here. Example: with original {a, b} and new {b, c},
			// b is removed from new, a goes to deletedActions, and only c reaches the loop below.
			if(!newActions.remove(action)){
				deletedActions.add(action);
			}
		}
		
		//add all other actions
		for(Iterator itr = newActions.iterator(); itr.hasNext();){
			CorrelationAction action = (CorrelationAction)itr.next();
			// this. is required because the parameter shadows the field of the same name.
			this.newActions.add(action);
		}
	}
	public Actions getDeletedActions() {
		return deletedActions;
	}
	public Actions getNewActions() {
		return newActions;
	}
	
}
