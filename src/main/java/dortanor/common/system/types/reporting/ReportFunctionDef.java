/*
 * Holds a function definition: a name and a set of parameter definitions. It is read from and
 * written to an ObjectStateHolder of class "reportfuncdef", and from there to XML, with each
 * parameter going through ReportFunctionParamDef. The parameters sit in a HashSet, and
 * ReportFunctionParamDef does not override equals or hashCode, so the set tells parameters apart
 * by object identity, not by name or order.
 */
package dortanor.common.system.types.reporting;

import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Data model for function definition object
 *
 * Class that represents a reportfuncdef (ObjectStateHolder), which has
 * fields defined in dortanor.common.system.types.reporting.ReportFinals
 */
public class ReportFunctionDef  {

	private String name = null;
	/**
	 * As a HashSet, this gives getParams no defined order, even though ReportFunctionParamDef is
	 * Comparable by order.
	 */
	private Collection params = new HashSet();

	public ReportFunctionDef(String name)
	{
		this.setName(name);
	}

	public ReportFunctionDef(ObjectStateHolder funcSH)
	{
		AttributeStateHolder attrSH = null;

		attrSH = funcSH.getAttribute(ReportFinals.ATTR_FUNCTIONDEF_NAME);
		if (attrSH != null) {
			try {
				this.setName(attrSH.getStringValue());
			} catch (DortanorIllegalParameterException e) {
			}
			// As in ReportFunction, a name attribute that is present but unreadable or null yields
			// "", while an absent one leaves the name null.
			if (this.getName() == null) {
				this.setName("");
			}
		}

		attrSH = funcSH.getAttribute(ReportFinals.ATTR_FUNCTIONDEF_PARAMS);
		if (attrSH != null) {
			ObjectStateHolderVector vector = (ObjectStateHolderVector) attrSH.getValue();
			if (vector != null) {
				for (int i = 0; i < vector.size(); i++) {
					// Each vector element is rebuilt through the ReportFunctionParamDef holder
					// constructor.
					this.addParam(new ReportFunctionParamDef(vector.get(i)));
				}
			}
		}
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return "Not implemented yet";
	}

	/**
	 * Exports function definition object to object state holder
	 */
	public ObjectStateHolder toObjectStateHolder()
	{
		ObjectStateHolder result;

		result = new ObjectStateHolder(ReportFinals.CLASS_REPORTFUNCTIONDEF, ReportFinals.REPORT_SUBSYSTEM);
		try {
			result.setAttribute(new AttributeStateHolder(ReportFinals.ATTR_FUNCTIONDEF_NAME,this.getName(), 4));

			// params
			ReportFunctionParamDef[] paramArray = this.getParams();
			ObjectStateHolderVector paramVector = new ObjectStateHolderVector();
			for (int i=0; i<paramArray.length; i++) {
				paramVector.add(paramArray[i].toObjectStateHolder());
			}
			// Unlike in ReportFunction, the params attribute is built without a class-name
			// argument.
			result.setAttribute(new AttributeStateHolder(ReportFinals.ATTR_FUNCTIONDEF_PARAMS,paramVector));
		} catch (DortanorIllegalParameterException e) {
		}

		return result;
	}

	public String toXmlString() {
		return this.toObjectStateHolder().toXmlString();
	}

	public int hashCode() {
		// Only the name is hashed.
		return this.getName().hashCode();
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

	public void addPramAll(Collection params) {
		if (params != null) {
			Iterator iter = params.iterator();
			while (iter.hasNext()) {
				this.addParam((ReportFunctionParamDef)iter.next());
			}
		}
	}

	/**
	 * Adds the param, replacing an equal one already present.
	 * @param param
	 */
	public void addParam(ReportFunctionParamDef param) {
		if (param != null) {
			// HashSet.add returns false when an equal element is already present; the old element
			// is then removed and the new one added. With identity equality, this branch runs only
			// when the same instance is added twice.
			if (!params.add(param)) {
				params.remove(param);
				params.add(param);
			}
		}
	}

	/**
	 * @return Returns the params.
	 */
	public ReportFunctionParamDef[] getParams() {
		return (ReportFunctionParamDef[])this.params.toArray(new ReportFunctionParamDef[params.size()]);
	}

	/** clear parameters
	 */
	public void clearParams() {
		this.params.clear();
	}

}
