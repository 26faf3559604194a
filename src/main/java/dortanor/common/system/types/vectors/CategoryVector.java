/*
 * Holds StateCategory objects built from an ObjectStateHolderVector, given directly or parsed from
 * its XML text, and turns them back into a holder vector or its XML. Construction sorts the input
 * holders by natural order first, and the conversions keep this vector's current order.
 */
package dortanor.common.system.types.vectors;

import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.events.StateCategory;

import java.io.Serializable;
import java.util.Collections;

import org.apache.log4j.Category;

public final class CategoryVector extends BaseVector implements Serializable {

	private static final Category cat = Category.getInstance(CategoryVector.class.getName());

	public CategoryVector() {
		super();
	}

	/**
	 * A null string leaves the vector empty; parse failures become DortanorException carrying the
	 * input text.
	 */
	public CategoryVector(String categorySHVXml) throws DortanorException {
		if (categorySHVXml != null) {
			ObjectStateHolderVector categorySHV;

			try {
                categorySHV = ObjectStateHolderVector.parseXml(categorySHVXml, false);

            } catch (Exception ex) {
				throw new DortanorException("Failed to convert " + categorySHVXml + " to OSHV" + ex);
			}
			// Exceptions from building the categories are not caught here, so they reach the
			// caller without the input text.
			init(categorySHV);
		}
	}

	public CategoryVector(ObjectStateHolderVector categorySHV) {
		init(categorySHV);
	}

	private void init(ObjectStateHolderVector categorySHV) {
		if (categorySHV == null || categorySHV.isEmpty()) {
			return;
		}
		
		// Sorts the given vector in place through its backing list, so the caller's holders are
		// reordered too.
		Collections.sort(categorySHV.valuesAsList());
		for (int index = 0; index < categorySHV.size(); index++) {
			ObjectStateHolder categorySH = categorySHV.get(index);
			StateCategory category = new StateCategory(categorySH);
			add(index, category);
		}
	}

	public final StateCategory get(int index) {
		return (StateCategory) getBase(index);
	}

	public final void add(StateCategory category) {
		super.add(category);
	}

	public final void set(int index, StateCategory category) {
		// An index above size() or a null category leaves the vector unchanged, and nothing
		// reports which happened.
		if (index <= size()) {
			setBase(index, category);
		}
	}

	public final StateCategory remove(int index) {
		return (StateCategory) removeBase(index);
	}

	public final boolean remove(StateCategory category) {
		return removeBase(category);
	}

	public final ObjectStateHolderVector toOSHV() {

		ObjectStateHolderVector categorySHV = new ObjectStateHolderVector();
		for (int index = 0; index < size(); index++) {
			StateCategory category = get(index);
			ObjectStateHolder categorySH = category.toOSH();
			categorySHV.add(index, categorySH);
		}
		return categorySHV;
	}
	
	/**
	 * @return java.lang.String
	 */
	public final String toXmlString() {
		// Overrides only the no-argument form, so this gives the holder vector's XML while
		// toXmlString(StringBuffer) still writes the base vector and value form.
		return this.toOSHV().toXmlString();
	}


	public final String toString() {

		// Starts with a newline and joins the categories' strings with no separator.
		String categories = "\n";
		if (size() > 0) {
			for (int index = 0; index < size(); index++) {
				StateCategory category = get(index);
				categories = categories + category.toString();
			}
		}
		return categories;
	}
}
