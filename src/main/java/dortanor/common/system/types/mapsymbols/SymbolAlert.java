/*
 * Describes an alert on a numeric attribute: an inclusive low/high range, an ActionVector of
 * actions and an active flag. It converts to and from an ObjectStateHolder under "symbolAlert_*"
 * keys. clone gives the copy its own ActionVector.
 */
package dortanor.common.system.types.mapsymbols;

import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.vectors.ActionVector;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;

import org.apache.log4j.Category;

public class SymbolAlert implements Cloneable {

	protected static Category cat = Category.getInstance(SymbolAlert.class.getName());

	private int lowLimit;
	private int highLimit;

	private ActionVector myAction;
	boolean isActive;

	public SymbolAlert() {
	}

	public SymbolAlert(int lowLimit, int highLimit, ActionVector actions, boolean isActive) {
		this.lowLimit = lowLimit;
		this.highLimit = highLimit;
		this.myAction = actions;
		this.isActive = isActive;
	}

	/**
	 * Each attribute is read only when present with a non-null value; otherwise the field keeps
	 * its Java default. The actions value must be an ObjectStateHolderVector. All reads share one
	 * try, so any exception, such as a ClassCastException on the actions value, is logged and
	 * leaves the later fields unset.
	 */
	public SymbolAlert(ObjectStateHolder osh) {

		AttributeStateHolder lowLimitAttribute = osh.getAttribute("symbolAlert_lowLimit");
		AttributeStateHolder highLimitAttribute = osh.getAttribute("symbolAlert_highLimit");
		AttributeStateHolder actionsAttribute = osh.getAttribute("symbolAlert_actions");
		AttributeStateHolder isactiveAttribute = osh.getAttribute("symbolAlert_isActive");

		try {
			if (lowLimitAttribute != null && lowLimitAttribute.getValue() != null) {
				this.lowLimit = lowLimitAttribute.getIntegerValue();
			}

			if (highLimitAttribute != null && highLimitAttribute.getValue() != null) {
				this.highLimit = highLimitAttribute.getIntegerValue();
			}

			if (actionsAttribute != null && actionsAttribute.getValue() != null) {
				ObjectStateHolderVector tmp = (ObjectStateHolderVector) actionsAttribute
						.getValue();
				this.myAction = new ActionVector(tmp);
			}
			if (isactiveAttribute != null && isactiveAttribute.getValue() != null) {
				this.isActive = isactiveAttribute.getBooleanValue();
			}

		} catch (Exception ex) {
			cat.error("SymbolAlert constructor (from OSHV)  faild ", ex);
		}
	}

	/**
	 * getActions() is dereferenced, so with no actions a NullPointerException is caught and
	 * logged. The isActive attribute is then never written, while the two limits are already set.
	 */
	public ObjectStateHolder toObjectStateHolder() {

		ObjectStateHolder osh = new ObjectStateHolder("symbolAlert", 7);
		try {
			osh.setAttribute(new AttributeStateHolder("symbolAlert_lowLimit",
					new Integer(getLowLimit())));
			osh.setAttribute(new AttributeStateHolder("symbolAlert_highLimit",
					new Integer(getHighLimit())));
			osh.setAttribute(new AttributeStateHolder("symbolAlert_actions", getActions()
					.toObjectStateHolderVector()));
			osh.setAttribute(new AttributeStateHolder("symbolAlert_isActive", Boolean.valueOf(
					isActive)));

		} catch (Exception ex) {
			cat.error("toObjectStateHolder failed ", ex);
		}
		return osh;
	}

	public void setLowLimit(int lowLimit) {
		this.lowLimit = lowLimit;
	}

	public void setHighLimit(int highLimit) {
		this.highLimit = highLimit;
	}

	public void setActions(ActionVector actions) {
		this.myAction = actions;
	}

	public int getLowLimit() {
		return lowLimit;
	}

	public int getHighLimit() {
		return highLimit;
	}

	public ActionVector getActions() {
		return myAction;
	}

	/**
	 * Both bounds are inclusive: with low 3 and high 7, the values 3 and 7 match and 8 does not.
	 * If low exceeds high, no value matches.
	 */
	public boolean isInLimits(int attributeValue) {
		return (attributeValue >= lowLimit && attributeValue <= highLimit);
	}

	public boolean isActive() {
		return isActive;
	}

	public void setActive(boolean isActive) {
		this.isActive = isActive;
	}

	public String toString() {
		return new StringBuffer().append(" low limit : ").append(lowLimit).append(" high limit : ")
				.append(highLimit).append(" actions : ").append(myAction).append(" is active :  ").append(
						isActive).toString();
	}

	/**
	 * super.clone copies the fields shallowly, so the action vector is cloned separately to keep
	 * the copy from sharing it. Returns null only if super.clone throws, which implementing
	 * Cloneable prevents.
	 */
	public Object clone() {
		SymbolAlert meCloned = null;
		try {
			meCloned = (SymbolAlert) super.clone();
			if (meCloned.myAction != null)
				meCloned.myAction = (ActionVector) myAction.clone();
		} catch (CloneNotSupportedException ex) {
			cat.error("cant clone ", ex);
		}
		return meCloned;
	}

}
