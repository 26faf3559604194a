/*
 * Adds two event-only operator codes, 90 and 91, on top of OperatorParser, and maps them to and
 * from their display and XML strings. Any other code or string is passed on to the OperatorParser
 * method of the same name. The class also builds the ordered list of operator names offered for
 * events and, for a type name, the operator codes that type allows.
 */
package dortanor.common.utils.parser;

import dortanor.common.system.defines.DortanorTypes;
import dortanor.common.system.types.vectors.IntegerVector;
import dortanor.common.system.types.vectors.StringVector;

public final class OperatorParserEvent extends OperatorParser {
	public static final int IS_IN_PQL = 90;
	public static final int REG_EXP = 91;

 
	protected OperatorParserEvent() {
	}


	/**
	 * Codes 90 and 91 get fixed labels here; any other code takes its label from
	 * OperatorParser.toString.
	 */
	public static String toString(int oper) {
		String result = null;
		switch (oper) {
		case IS_IN_PQL:
		       result = "IS IN PQL";
		       break;
		case REG_EXP:
		       result = "REG EXP";
		       break; 		
		default:
			result = OperatorParser.toString(oper);
			break;
		}
		return result;
	}

	/**
	 * Inverse of toString for the two labels; the match is exact and case-sensitive, and the
	 * starting 1 is always replaced. A null string throws NullPointerException at the first
	 * equals.
	 */
	public static int toInt(String oper) {
		int result = 1;
		if (oper.equals("IS IN PQL")) {
			result = IS_IN_PQL;
		} else
			if (oper.equals("REG EXP")) {
				result = REG_EXP;
			} else 
				result = OperatorParser.toInt(oper); 
		return result;
	}

	/**
	 * For 90 and 91 the XML form is the same text as the display label.
	 */
	public static String toXML(int oper) {
		String result = null;
		switch (oper) {
		case IS_IN_PQL:
			result = "IS IN PQL";
			break;
		case REG_EXP:
			result = "REG EXP";
			break;
		default:
			result = OperatorParser.toXML(oper);
			break;
		}
		return result;
	}	

	
	/**
	 * Returns all events operators.
	 * 
	 * @return Vector
	 */
	public static StringVector getTypeOperatorsByStr() {
		// The order added here is the order of the returned list: 11 comes after 12 and 13, and 92
		// sits between 15 and REG_EXP.
		StringVector operators = new StringVector();
		operators.add(toString(1));
		operators.add(toString(2));
		operators.add(toString(3));
		operators.add(toString(4));
		operators.add(toString(5));
		operators.add(toString(6));
		operators.add(toString(7));
		operators.add(toString(8));
		operators.add(toString(9));
		operators.add(toString(10));
		operators.add(toString(12));
		operators.add(toString(13));
		operators.add(toString(11));
		operators.add(toString(IS_IN_PQL)); 
		operators.add(toString(15)); 
		operators.add(toString(92));
		operators.add(toString(REG_EXP));
		return operators;
	}

	/**
	 * Returns the events operators.
	 * 
	 * @return Vector
	 */
	public static IntegerVector getTypeOperators(String type) {
		// A non-primitive type gets an empty vector. Otherwise 1 and 2 come first and each branch
		// then appends its own codes. Type 3 gives [1,2,9,10,3,4,5,6], 5 gives [1,2,15,92], 7
		// gives [1,2,3,4,5,6], and 6 stops at [1,2].
		int typeInt = DortanorTypes.getType(type);
		IntegerVector operators = new IntegerVector();
		if (!DortanorTypes.isPrimitive(typeInt))
			return operators;	
		operators.add(1);
		operators.add(2);
		if (typeInt == 6)
			return operators;
		if (typeInt == 1 ||
				typeInt == 3) {
			operators.add(9);
			operators.add(10);
		}
		if (typeInt == 5) {
			operators.add(15);
			operators.add(92);
			return operators;
		}
		if (typeInt == 1 ||
				typeInt == 3 ||
				typeInt == 7) { 
			operators.add(3);
			operators.add(4);
			operators.add(5);
			operators.add(6);
			return operators;
		}
		if (typeInt == 4) {
			operators.add(7);
			operators.add(8);
			operators.add(9);
			operators.add(10);
			operators.add(12);
			operators.add(13);
			operators.add(11);
			operators.add(REG_EXP);
			return operators;
		}
		// Primitive type codes not handled above get an empty vector, so the 1 and 2 added earlier
		// are dropped.
		return new IntegerVector();
	}
}
