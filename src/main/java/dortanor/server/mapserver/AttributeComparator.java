/*
 * Sorts ObjectStateHolder items by the value of one named attribute, for sorting calls that take a
 * raw Comparator. In ascending order, objects without the attribute or with a null value sort
 * last. Strings compare ignoring case and other values go through Comparable. If that throws
 * ClassCastException, Date and Boolean values are compared by hand.
 */
package dortanor.server.mapserver;

import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;

import java.util.Comparator;
import java.util.Date;

class AttributeComparator implements Comparator{
	
	/**
	 * Key passed to getAttribute on both holders being compared.
	 */
	private String attributeName;
	/**
	 * When false, every comparison is reversed by swapping the two operands.
	 */
	private boolean isAscending;
	
	AttributeComparator(String attributeName, boolean isAscending){
		this.attributeName = attributeName;
		this.isAscending = isAscending;
	}

	public int compare(Object o1, Object o2) {
		// The swap comes before every other step, so the null ordering below flips as well: in
		// descending order, objects with a null value come first.
		if(!isAscending){
			Object temp = o1;
			o1 = o2;
			o2 = temp;
		}
		
		// These casts sit outside the try, so an element that is not an ObjectStateHolder throws
		// ClassCastException straight to the sort.
		AttributeStateHolder attrOne = ((ObjectStateHolder)o1).getAttribute(attributeName);
		AttributeStateHolder attrTwo = ((ObjectStateHolder)o2).getAttribute(attributeName);
		
		Object valOne = (attrOne == null ) ? null : attrOne.getValue();
		Object valTwo = (attrTwo == null ) ? null : attrTwo.getValue();
		// Null ranks above any value: (null, "a") gives 1, ("a", null) gives -1, and (null, null)
		// gives 0.
		if( valOne == null || valTwo == null){
			/* null is bigger than everything, if attribute have null value and you sort by 
			 * this attr it means the object will be the last.
			 */
			return (valOne == null && valTwo != null) ? 1 : (valOne != null && valTwo == null) ? -1 : 0;
		}
		try{
			// Case is ignored, so "abc" and "ABC" compare as 0.
			if(valOne instanceof String && valTwo instanceof String){
				return ((String)valOne).compareToIgnoreCase((String)valTwo);
			}
			// A value that is not Comparable, or one whose compareTo rejects the other's type,
			// throws ClassCastException, which is caught below.
			return ((Comparable) valOne).compareTo(valTwo);
		}
		catch(ClassCastException ex){
			// Compares two Dates by their millisecond times.
			if(valOne instanceof Date && valTwo instanceof Date){
				long timeOne = ((Date)valOne).getTime();
				long timeTwo = ((Date)valTwo).getTime();
				return timeOne<timeTwo ? -1 : timeOne==timeTwo ? 0 : 1;
			}
			// When the Booleans differ, false sorts before true.
			if(valOne instanceof Boolean && valTwo instanceof Boolean){
				return valOne.equals(valTwo) ? 0 : ((Boolean)valOne).booleanValue() ? 1 : -1;
			}
			// Any other pair of types rethrows the original exception to the caller.
			throw ex;
		}
	}
	
	
}
