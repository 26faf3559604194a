/*
 * Turns a severity definition into a severity function that carries a category, choosing the
 * subclass by the definition's type code. Type 1 gives a fixed value and type 0 a calculated one.
 * Any other code throws IllegalArgumentException. Subclasses decide the severity for each link.
 */
package dortanor.framework.server.correlation.runtime.actions;

import dortanor.common.correlation.types.SeverityFunction;
import dortanor.framework.server.correlation.runtime.actions.any.CalcedSeverityFunction;
import dortanor.framework.server.correlation.runtime.actions.links.FatLink;

public abstract class AbstractSeverityFunction {

	public static SeverityFunctionFactory Factory = new SeverityFunctionFactory();
	
	public static class SeverityFunctionFactory{
		
		public AbstractSeverityFunction getSeverityFunction(SeverityFunction definition){
			
			// type 1 is a fixed value, type 0 is a calculated value
			if(definition.getType() == 1){
				
				return new FixedValueSeverityFunction(definition.getCategory(),definition.getValue());
				
			}else if(definition.getType() == 0){
				
				// This cast assumes every type-0 definition is a CalcSeverityFunction; any other
				// class with type 0 throws ClassCastException here.
				SeverityFunction.CalcSeverityFunction def = (SeverityFunction.CalcSeverityFunction)definition;
				return new CalcedSeverityFunction(def.getCategory(),def.getValue());
				
			}else{
				throw new IllegalArgumentException("not implemented yet");
			}
		}
	}

	
	private String category;

	public AbstractSeverityFunction(String category) {
		this.category = category;
	}

	public String getCategory() {
		return category;
	}

	public abstract int getSeverity(FatLink link);

}
