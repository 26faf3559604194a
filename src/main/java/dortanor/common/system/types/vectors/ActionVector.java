/*
 * Holds Action objects built from an ObjectStateHolderVector and turns them back into holders, in
 * general or database form, each tagged with its 1-based position as action_order. Construction
 * sorts the input holders by natural order first.
 */
package dortanor.common.system.types.vectors;

import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.AttributeSHFactory;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.action.Action;

import java.io.Serializable;
import java.util.Collections;

import org.apache.log4j.Category;

public final class ActionVector extends BaseVector implements Serializable {

	private static final Category cat = Category.getInstance(ActionVector.class.getName());

	public ActionVector() {
		super();
	}

	public ActionVector(ObjectStateHolderVector actionSHV) throws DortanorException {
		init(actionSHV);
	}

	/**
	 * Sorts the caller's vector in place, because valuesAsList returns its backing list, so the
	 * input is reordered too.
	 */
	private void init(ObjectStateHolderVector actionSHV) throws DortanorException {
		if (actionSHV == null || actionSHV.isEmpty()) {
			return;
		}
		
		Collections.sort(actionSHV.valuesAsList());
		for (int index = 0; index < actionSHV.size(); index++) {
			ObjectStateHolder actionSH = actionSHV.get(index);
			Action action = new Action(actionSH);
			add(index, action);
		}

	}

	public final Action get(int index) {
		return (Action) getBase(index);
	}

	public final void add(Action action) {
		super.add(action);
	}

	/**
	 * Returns the given action, not the one replaced; an index above size() or a null action
	 * changes nothing.
	 */
	public final Action set(int index, Action action) {
		if (index <= size()) {
			setBase(index, action);
		}
		return action;
	}

	public final Action remove(int index) {
		return (Action) removeBase(index);
	}

	public final boolean remove(Action action) {
		return removeBase(action);
	}

	/**
	 * Builds on toObjectStateHolderVector, then replaces the entry at each index with the action's
	 * database form tagged with the same action_order; a tagging failure is only logged and the
	 * untagged holder is still stored.
	 */
	public final ObjectStateHolderVector toDb() {

		ObjectStateHolderVector actionSHV = this.toObjectStateHolderVector();
		for (int index = 0; index < size(); index++) {
			Action action = get(index);
			ObjectStateHolder actionSH = action.toDb();
			try {
				actionSH.setAttribute(AttributeSHFactory.createAttributeStateHolder("action_order", new Integer(index + 1)));
			} catch (Exception ex) {
				cat.error("ActionVector toObjectStateHolderVector() failed", ex);
			}
			actionSHV.set(index, actionSH);
		}
		return actionSHV;
	}

	public final ObjectStateHolderVector toObjectStateHolderVector() {

		ObjectStateHolderVector actionSHV = new ObjectStateHolderVector();
		for (int index = 0; index < size(); index++) {
			Action action = get(index);
			ObjectStateHolder actionSH = action.toObjectStateHolder();
			try {
				// Order is 1-based, so the action at index 2 gets action_order 3; if tagging
				// throws, the holder is added untagged.
				actionSH.setAttribute(AttributeSHFactory.createAttributeStateHolder("action_order", new Integer(index + 1)));
			} catch (Exception ex) {
				cat.error("ActionVector toObjectStateHolderVector() failed", ex);
			}
			actionSHV.add(index, actionSH);
		}
		return actionSHV;
	}

	public final String toString() {

		String actions = "\n";
		if (size() > 0) {
			for (int index = 0; index < size(); index++) {
				Action action = get(index);
				actions = actions + action.toString();
			}
		}
		return actions;
	}

	public final String getActions() {

		String actions = "";
		for (int index = 0; index < size(); index++) {
			Action action = get(index);
			// Each name gets a trailing ';', so actions a and b give "a;b;".
			actions += action.getName() + ';';
		}
		return actions;
	}

	public final Action[] toArray() {
		return (Action[]) _vector.toArray(new Action[_vector.size()]);
	}	

	public boolean consistOf(String attrName) {
		for (int index = 0; index < size(); index++) {
			Action action = get(index);
			// Stops at the first action that consists of the name; an empty vector gives false.
			if (action.consistOf(attrName)) {
				return true;
			}
		}
		return false;
	}
	
}
