/*
 * Counts how many objects are in each integer state, using the state as an index into an array,
 * and records the time of the last change. addState, removeState and updateState adjust the
 * counts. toObjectStateHolder exports only the states with positive counts as two parallel integer
 * vectors.
 */
package dortanor.common.system.types.mapsymbols;

import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.vectors.IntegerVector;

import java.io.Serializable;
import java.net.InetAddress;

import org.apache.log4j.Category;

public class ObjectStatusMatrix implements Serializable {

	protected static Category cat = Category.getInstance(ObjectStatusMatrix.class.getName());

	private int[] states;
	private long updateDate;

	/**
	 * The argument is the highest state allowed, so 10 gives indexes 0 to 10, eleven slots.
	 */
	public ObjectStatusMatrix(int matrixLastIndex) {
		states = new int[matrixLastIndex+1];
		updateTime();
	}

	private void updateTime() {
		updateDate = System.currentTimeMillis();
	}

	public void addState(int state) {

		int length = states.length;

		// The out-of-range case is only logged; the increment below then throws
		// ArrayIndexOutOfBoundsException.
		if (state >= length)
			cat.error(" cant add state " + state + " size is " + length);
		states[state]++;
		updateTime();

	}

	public void removeState(int state) {

		if (cat.isDebugEnabled()) {
			cat.debug(" in removeState " + state);
		}

		int length = states.length;

		// Range and zero checks only log at debug level; a count at 0 goes to -1, which
		// toObjectStateHolder then leaves out.
		if (state >= length && cat.isDebugEnabled()) {
			cat.debug("cant remove state " + state + " size is " + length);
		}

		if (states[state] == 0 && cat.isDebugEnabled()) {
			cat.debug("cant remove state " + state + " it's alredy 0 ");
		}

		states[state]--;
		updateTime();
	}

	public void updateState(int oldState, int newState) {

		if (cat.isDebugEnabled()) {
			cat.debug("int updateState old " + oldState + " new " + newState);
		}

		// Adding before removing means that if the new state is out of range, addState throws and
		// the old count stays. Example: counts {0,2,1} with updateState(1,2) give {0,1,2}; equal
		// states leave the counts unchanged.
		addState(newState);
		removeState(oldState);

		updateTime();
	}

	public ObjectStateHolder toObjectStateHolder() {
		ObjectStateHolder osh = new ObjectStateHolder("matrix", 7);
		IntegerVector allStates = new IntegerVector();
		IntegerVector allAmounts = new IntegerVector();

		// Example: counts {0,3,0,1} give matrixStates [1,3] and matrixAmount [3,1], matched by
		// position.
		for (int i = 0; i < states.length; i++) {
			if (states[i] > 0) {
				allStates.add(i);
				allAmounts.add(states[i]);
			}
		}
		try {
			osh.setAttribute(new AttributeStateHolder("matrixAmount", allAmounts));
			osh.setAttribute(new AttributeStateHolder("matrixStates", allStates));
		} catch (Exception ex) {
			cat.error("ObjectStatusMatrix toObjectStateHolder failed  ", ex);
		}
		return osh;
	}

	public String toString() {
		String res = "";
		for (int k = 0; k < states.length; k++) {
			res += " index " + k + " val " + states[k] + '\n';
		}
		return res;
	}

	public long getMatrixUpdateTime() {
		return updateDate;
	}

	public static void main(String[] args) {
		try {
			InetAddress add = InetAddress.getLocalHost();
			System.out.println("the ip is : " + add.getHostAddress());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

};
