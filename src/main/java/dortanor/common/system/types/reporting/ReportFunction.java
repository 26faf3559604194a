/*
 * Holds a report function as a name plus parameters keyed by parameter name. It can be built from
 * an ObjectStateHolder of class "reportfunction", exported back to one and from there to XML, and
 * cloned. Each parameter converts itself through ReportFunctionParam. Because the parameters live
 * in a map keyed by name, adding a parameter whose name is already present replaces the earlier
 * one.
 */
package dortanor.common.system.types.reporting;

import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Data model for ReportFunction obejct
 *
 * Class that represents a reportfunction (ObjectStateHolder), which has
 * fields defined in dortanor.common.system.types.reporting.ReportFinals
 */
public class ReportFunction implements Cloneable, Serializable {

	private String name = null;
	/**
	 * Keyed by ReportFunctionParam.getName(); as a HashMap it gives getParams no defined order.
	 */
	private Map params = new HashMap();

	public ReportFunction(String name)
	{
		this.setName(name);
	}

	public ReportFunction(ObjectStateHolder funcSH)
	{
		AttributeStateHolder attrSH = null;

		attrSH = funcSH.getAttribute(ReportFinals.ATTR_FUNCTION_NAME);
		if (attrSH != null) {
			try {
				this.setName(attrSH.getStringValue());
			} catch (DortanorIllegalParameterException e) {
			}
			// If the name attribute exists but reading it fails or yields null, the name becomes
			// "" rather than null; if the attribute is absent, the name stays null.
			if (this.getName() == null) {
				this.setName("");
			}
		}

		attrSH = funcSH.getAttribute(ReportFinals.ATTR_FUNCTION_PARAMS);
		if (attrSH != null) {
			// The attribute value is cast to ObjectStateHolderVector and each element becomes a
			// ReportFunctionParam; when two elements share a name, the later one wins.
			ObjectStateHolderVector vector = (ObjectStateHolderVector) attrSH.getValue();
			if (vector != null) {
				for (int i = 0; i < vector.size(); i++) {
					this.addParam(new ReportFunctionParam(vector.get(i)));
				}
			}
		}
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return "Not implemented yet";
	}

	/**
	 * Exports function object to object state holder
	 */
	public ObjectStateHolder toObjectStateHolder()
	{
		ObjectStateHolder result;

		result = new ObjectStateHolder(ReportFinals.CLASS_REPORTFUNCTION, ReportFinals.REPORT_SUBSYSTEM);
		try {
			// An DortanorIllegalParameterException below is swallowed, so the holder may come back
			// without its name or params.
			result.setAttribute(new AttributeStateHolder(ReportFinals.ATTR_FUNCTION_NAME,this.getName(), "String"));

			// params
			ReportFunctionParam[] paramArray = this.getParams();
			ObjectStateHolderVector paramVector = new ObjectStateHolderVector();
			for (int i=0; i<paramArray.length; i++) {
				paramVector.add(paramArray[i].toObjectStateHolder());
			}
			// Params are written as a vector of "reportfunctionparam" holders, the same shape the
			// holder constructor reads back.
			result.setAttribute(new AttributeStateHolder(ReportFinals.ATTR_FUNCTION_PARAMS,paramVector, ReportFinals.CLASS_REPORTFUNCTIONPARAM));
		} catch (DortanorIllegalParameterException e) {
		}

		return result;
	}

	public String toXmlString() {
		return this.toObjectStateHolder().toXmlString();
	}

	public int hashCode() {
		// Only the name is hashed, so two functions with the same name but different params share
		// a hash code.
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

	/**
	 * @param params
	 */
	public void addPramAll(Collection params) {
		if (params != null) {
			Iterator iter = params.iterator();
			while (iter.hasNext()) {
				// Each element must be a ReportFunctionParam; a null element passes the cast and
				// is then ignored by addParam.
				this.addParam((ReportFunctionParam)iter.next());
			}
		}
	}

	/**
	 * @param param
	 */
	public void addParam(ReportFunctionParam param) {
		if (param != null) {
			// put replaces any param already stored under the same name.
			this.params.put(param.getName(), param);
		}
	}

	/**
	 * @param paramName
	 * @return the param with the given name
	 */
	public ReportFunctionParam getParam(String paramName) {
		return (ReportFunctionParam)this.params.get(paramName);
	}

	/**
	 * @return Returns the params.
	 */
	public ReportFunctionParam[] getParams() {
		return (ReportFunctionParam[])this.params.values().toArray(new ReportFunctionParam[this.params.values().size()]);
	}

	public void clearParams() {
		this.params.clear();
	}

	public Object clone() {
		// The copy gets its own map, and each param is copied with ReportFunctionParam.clone,
		// which copies fields only, so the value objects themselves stay shared.
		ReportFunction meCloned = new ReportFunction(this.getName());

		ReportFunctionParam[] params = getParams();
		for (int i = 0; i < params.length; ++i) {
			meCloned.addParam((ReportFunctionParam)params[i].clone());
		}

		return meCloned;
	}
}
