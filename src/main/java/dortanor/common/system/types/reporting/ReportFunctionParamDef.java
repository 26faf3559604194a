package dortanor.common.system.types.reporting;

import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;

/**
 * Data model for reportfunctionparamdef obejct
 *
 * Class that represents a reportfuncparamdef (ObjectStateHolder), which has
 * fields defined in dortanor.common.system.types.reporting.ReportFinals
 */
public class ReportFunctionParamDef implements Comparable {

	private int order = 0;
	private String name = null;
	private String type = null;

	public ReportFunctionParamDef(String name)
	{
		this.setName(name);
	}

	public ReportFunctionParamDef(ObjectStateHolder paramSH) {
		AttributeStateHolder attrSH = null;

		// The order defaults to 0 when it is absent or unreadable.
		attrSH = paramSH.getAttribute(ReportFinals.ATTR_FUNCPARAMDEF_ORDER);
		if (attrSH != null) {
			try {
				this.setOrder(attrSH.getIntegerValue());
			} catch (DortanorIllegalParameterException e) {
			}
		}

		attrSH = paramSH.getAttribute(ReportFinals.ATTR_FUNCPARAMDEF_NAME);
		if (attrSH != null) {
			try {
				this.setName(attrSH.getStringValue());
			} catch (DortanorIllegalParameterException e) {
			}
			if (this.getName() == null) {
				this.setName("");
			}
		}

		attrSH = paramSH.getAttribute(ReportFinals.ATTR_FUNCPARAMDEF_TYPE);
		if (attrSH != null) {
			try {
				this.setType(attrSH.getStringValue());
			} catch (DortanorIllegalParameterException e) {
			}
			// Runs again after the type is read, so a null name becomes the empty string only when
			// a type attribute is present.
			if (this.getName() == null) {
				this.setName("");
			}
		}
	}

	/**
	 * Exports parameter definition object to object state holder
	 */
	public ObjectStateHolder toObjectStateHolder() {
		ObjectStateHolder result;

		result = new ObjectStateHolder(ReportFinals.CLASS_REPORTFUNCTIONPARAMDEF, ReportFinals.REPORT_SUBSYSTEM);
		try {
			result.setAttribute(new AttributeStateHolder(ReportFinals.ATTR_FUNCPARAMDEF_ORDER, new Integer(this.getOrder())));
			result.setAttribute(new AttributeStateHolder(ReportFinals.ATTR_FUNCPARAMDEF_NAME, this.getName(), "String"));
			result.setAttribute(new AttributeStateHolder(ReportFinals.ATTR_FUNCPARAMDEF_TYPE, this.getType(), "String"));
		} catch (DortanorIllegalParameterException e) {
		}

		return result;
	}

	/* (non-Javadoc)
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	public int compareTo(Object other) {
		return this.compareTo((ReportFunctionParamDef) other);
	}

	/*
	 * Compares this param's order
	 * with the spacified param's order
	 */
	protected int compareTo(ReportFunctionParamDef other) {
		// Subtracting can overflow for orders far apart, for example MAX_VALUE and -1, giving the
		// wrong sign.
		return(this.getOrder() - other.getOrder());
	}

	/**
	 * @param order The order to set.
	 */
	public void setOrder(int order) {
		this.order = order;
	}

	/**
	 * @return Returns the order.
	 */
	public int getOrder() {
		return this.order;
	}
	/**
	 * @param name The name to set.
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return Returns the name.
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * @param type The type to set.
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * @return Returns the type.
	 */
	public String getType() {
		return this.type;
	}
}
