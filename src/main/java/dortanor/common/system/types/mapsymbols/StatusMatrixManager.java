/*
 * Keeps three ObjectStatusMatrix counters for operational, admin and correlation state across a
 * set of objects. Each slot of the matrix array lines up with the attribute name at the same
 * position in objAttrs. Adding reads the three states from an ObjectStateHolder and removal reads
 * them from a SymbolBase. Update moves a count from the symbol's old state to the holder's new
 * one.
 */
package dortanor.common.system.types.mapsymbols;

import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;

import java.io.Serializable;

import org.apache.log4j.Category;

/**
 * has last indexes for each status, so that ObjectStatusMatrix array size will
 * be the last index + 1 (because it starts from zero)
 */

public class StatusMatrixManager implements Serializable {
	protected static Category cat = Category.getInstance(StatusMatrixManager.class.getName());

	/**
	 * Highest state value per counter: a matrix built with 10 holds states 0 to 10, and the admin
	 * matrix holds 0 to 15.
	 */
	private static final int OPER_STATE_LAST_INDEX = 10;
	private static final int CORR_STATE_LAST_INDEX = 10;
	private static final int ADMIN_STATE_LAST_INDEX = 15;

	ObjectStatusMatrix operStateMatrix;
	ObjectStatusMatrix corrStateMatrix;
	ObjectStatusMatrix adminStateMatrix;

	/**
	 * Order here must match matrix[]: oper, admin, corr, which is not the order of the fields
	 * above.
	 */
	private String objAttrs[] = { "data_operationstate", "data_adminstate", "data_operationcorrstate" };

	private ObjectStatusMatrix matrix[];

	public StatusMatrixManager() {

		operStateMatrix = new ObjectStatusMatrix(OPER_STATE_LAST_INDEX);
		corrStateMatrix = new ObjectStatusMatrix(CORR_STATE_LAST_INDEX);
		adminStateMatrix = new ObjectStatusMatrix(ADMIN_STATE_LAST_INDEX);

		matrix = new ObjectStatusMatrix[3];

		matrix[0] = operStateMatrix;
		matrix[1] = adminStateMatrix;
		matrix[2] = corrStateMatrix;
	}

	/**
	 * Attributes that are absent or null are skipped; a failure on one attribute is logged and the
	 * others are still counted.
	 */
	public void addNewObject(ObjectStateHolder obj) {

		for (int i = 0; i < objAttrs.length; i++) {
			AttributeStateHolder currAt = obj.getAttribute(objAttrs[i]);
			try {
				if (currAt != null && currAt.getValue() != null) {
					matrix[i].addState(currAt.getIntegerValue());
				}

			} catch (Exception ex) {
				cat.error("status matrix addNewObject failed on  " + currAt);
			}
		}
	}

	/**
	 * Decrements each counter at the symbol's current value; an exception from one counter is
	 * logged and the loop goes on to the next.
	 */
	public void removeObject(SymbolBase symbol) {

		if (cat.isDebugEnabled()) {
			cat.debug("StatusMatrixManager in removeObject");
		}

		for (int i = 0; i < objAttrs.length; i++) {
			int state = -1;
			switch (i) {

			case 0:
				state = symbol.getDefaultOperState();
				break;

			case 1:
				state = symbol.getAdminState();
				break;

			case 2:
				state = symbol.getDefaultCorrState();
				break;
			}

			try {
				matrix[i].removeState(state);
			} catch (Exception ex) {
				cat.error("removeObject failed on  ", ex);
			}
		}
	}

	/**
	 * Only attributes present in newObject move a count, and the old value is taken from
	 * oldSymbol, so oldSymbol must still hold the state from before the update.
	 */
	public void updateObject(ObjectStateHolder newObject, SymbolBase oldSymbol) {

		if (cat.isDebugEnabled()) {
			cat.debug("StatusMatrixManager in updateObject got  newObject " + newObject + " oldSymbol "
					+ oldSymbol);
		}

		for (int i = 0; i < objAttrs.length; i++) {
			AttributeStateHolder currAt = newObject.getAttribute(objAttrs[i]);
			try {
				if (currAt != null && currAt.getValue() != null) {
					int state = -1;
					switch (i) {
					case 0:
						state = oldSymbol.getDefaultOperState();
						break;
					case 1:
						state = oldSymbol.getAdminState();
						break;
					case 2:
						state = oldSymbol.getDefaultCorrState();
						break;
					}

					matrix[i].updateState(state, currAt.getIntegerValue());
				}

			} catch (Exception ex) {
				cat.error("addNewObject failed on  " + currAt, ex);
			}
		}
	}

	public ObjectStatusMatrix getOperStateMatrix() {
		return operStateMatrix;
	}

	public ObjectStatusMatrix getAdminStateMatrix() {
		return adminStateMatrix;
	}

	public ObjectStatusMatrix getCorrStateMatrix() {
		return corrStateMatrix;
	}

};
