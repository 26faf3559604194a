package dortanor.common.system.types.vectors;

import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.AttributeSHFactory;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.action.Action;
import dortanor.common.system.types.job.ActionInvocationData;

import java.io.Serializable;

import org.apache.log4j.Category;

public final class ActionInvocationDataVector extends BaseVector implements Serializable {
	
	private static final Category cat = Category.getInstance(ActionInvocationDataVector.class.getName());
	
	public ActionInvocationDataVector() {
		super();
	}

	public ActionInvocationDataVector(ObjectStateHolderVector actionSHV) throws DortanorException {
		init(actionSHV);
	}

	/**
	 * Wraps each holder in input order; a null or empty input leaves this vector empty.
	 */
	private void init(ObjectStateHolderVector actionSHV) throws DortanorException {
		if (actionSHV == null || actionSHV.isEmpty()) {
		   return;
		}	
		for (int index = 0; index < actionSHV.size(); index++) {
			add(index, new ActionInvocationData(actionSHV.get(index)));
		}
	}

	/**
	 * @return ActionInvocationData
	 * @param index int
	 */
	public final ActionInvocationData get(int index) {
		return (ActionInvocationData) getBase(index);
	}

	/**
	 * @param action ActionInvocationData
	 */
	public void add(ActionInvocationData action) {
		super.add(action);
	}

	/**
	 * @param index int
	 * @param action ActionInvocationData
	 */
	public ActionInvocationData set(int index, ActionInvocationData action) {
		return (ActionInvocationData) setBase(index, action);
	}

	/**
	 * @param index int
	 * @return ActionInvocationData
	 */
	public ActionInvocationData remove(int index) {
		return (ActionInvocationData) removeBase(index);
	}

	/**
	 * @param action ActionInvocationData
	 * @return boolean
	 */
	public boolean remove(ActionInvocationData action) {
		return removeBase(action);
	}

	/**
	 * @return ObjectStateHolderVector
	 */

	public ObjectStateHolderVector toDb() {

		// Each element's database form is appended; a failed element is left out.
		ObjectStateHolderVector actionSHV = new ObjectStateHolderVector();
		ObjectStateHolder actionSH = null;
		for (int index = 0; index < size(); index++) {
			try {
				// If conversion or tagging throws, the error is only logged and the element is
				// left out.
				actionSH = get(index).toDb();
				// The stored order is one-based, so the element at index 0 is written with order
				// 1.
				actionSH.setAttribute(AttributeSHFactory.createAttributeStateHolder("actioninvocationdata_order", new Integer(index + 1)));
			} catch (Exception ex) {
			   	cat.error("ActionVector toObjectStateHolderVector() failed", ex);
			   	actionSH = null;
			}
			// BaseVector.add skips null, so a failed element is left out.
			actionSHV.add(actionSH);
		}
		return actionSHV;
	}

	/**
	 * @return ObjectStateHolderVector
	 */

	public ObjectStateHolderVector toObjectStateHolderVector() {

		ObjectStateHolderVector actionSHV = new ObjectStateHolderVector();
		ObjectStateHolder actionSH = null;
		for (int index = 0; index < size(); index++) {
			try {
				actionSH = get(index).toOSH();
				actionSH.setAttribute(AttributeSHFactory.createAttributeStateHolder("actioninvocationdata_order", new Integer(index + 1)));
			} catch (Exception ex) {
			   	cat.error("ActionVector toObjectStateHolderVector() failed", ex);
			   	actionSH = null;
			}
			// BaseVector.add skips null, so a failed element is left out and the result is shorter.
			actionSHV.add(actionSH);
		}
		return actionSHV;
	}

	/**
	 * @return java.lang.String
	 */

	public final String toString() {

		StringBuffer actions = new StringBuffer();
		if (this.size() > 0) {
			for (int index = 0; index < this.size(); index++) {
				actions.append(get(index).toString());
			}
		}
		return actions.toString();
	}
	
	/**
	 * @return Action[]
	 */
	public final Action[] toArray() {
		// Elements are ActionInvocationData, so this cast works only if that type is assignable to
		// Action.
		return (Action[]) _vector.toArray(new Action[_vector.size()]);
	}
}
