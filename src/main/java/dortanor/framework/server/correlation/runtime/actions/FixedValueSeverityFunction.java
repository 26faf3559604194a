/*
 * Severity function that ignores the link and returns the value it was built with, next to its
 * category.
 */
package dortanor.framework.server.correlation.runtime.actions;

import dortanor.framework.server.correlation.runtime.actions.links.FatLink;

public class FixedValueSeverityFunction  extends AbstractSeverityFunction{

 private int severity ;
	
	
	public FixedValueSeverityFunction(String category,Integer value) {
		super(category);
		// A null value throws NullPointerException when it is unboxed into the int field.
		this.severity = value;
	}

	public int getSeverity(FatLink link) {
		return severity;
	}
	
	

}
