/*
 * Lists the operator codes that PQL rules allow for each primitive type, either as a whole table
 * keyed by type name or for one type name. Each set is built by copying a smaller set and adding
 * codes, so the sets nest inside one another. The one exception is the date set, which branches
 * off before codes 9 and 10 are added.
 */
package dortanor.common.utils.parser;

import dortanor.common.system.defines.DortanorTypes;
import dortanor.common.system.types.vectors.IntegerVector;

import java.util.Hashtable;

/**
 * This class is used to define all the operator for PQL rules
 * 
 */
public class OperatorParserPql extends OperatorParser {

	protected OperatorParserPql() {
	}

	/**
	 * Returns a table mapping each primitive type name to the vector of its
	 * relevant operators.
	 */
	public static Hashtable getPrimitiveTypesAndOperators() {
		// Several keys share one vector object: Password and BYTES share one, and Double, Integer,
		// ENUM and Long share another. Adding to the vector under one key therefore changes what
		// the other keys return.
		Hashtable table = new Hashtable();
		IntegerVector poperators = new IntegerVector();
		poperators.add(12);
		poperators.add(13);
		table.put("Password", poperators);
		table.put("BYTES", poperators);
		IntegerVector operators = new IntegerVector();
		operators.addAll(poperators);
		operators.add(1);
		operators.add(2);
		table.put("Boolean", operators);

		IntegerVector numOprators = new IntegerVector();
		numOprators.addAll(operators);
		numOprators.add(3);
		numOprators.add(4);
		numOprators.add(5);
		numOprators.add(6);

		// The date set is copied before 9 and 10 are added at the next step, so Date has 15 and 92
		// but not 9 or 10. Moving that step above this copy would change Date.
		IntegerVector dateOprators = new IntegerVector();
		dateOprators.addAll(numOprators);
		dateOprators.add(15);
		dateOprators.add(92);
		table.put("Date", dateOprators);

		numOprators.add(9);
		numOprators.add(10);

		table.put("Double", numOprators);
		table.put("Integer", numOprators);
		table.put("ENUM", numOprators);
		table.put("Long", numOprators);

		// String = numeric set (12,13,1,2,3,4,5,6,9,10) plus 7, 8 and 16.
		IntegerVector strOperators = new IntegerVector();
		strOperators.addAll(numOprators);
		strOperators.add(7);
		strOperators.add(8);
		strOperators.add(16);

		table.put("String", strOperators);
		return table;
	}

	/**
	 * Returns the events operators.
	 * 
	 * @return Int Vector
	 */
	public static IntegerVector getTypeOperators(String type) {
		// Each result except the final empty one starts with 12 and 13. Non-primitive types and
		// types 8 and 9 get only those two, and type 6 adds 1 and 2. Type 5 returns a copy that
		// has 15 and 92 but not 9 or 10. Types 1, 2, 3 and 7 get [12,13,1,2,3,4,5,6,9,10], and
		// type 4 adds 7, 8 and 16 to that.
		int typeInt = DortanorTypes.getType(type);
		IntegerVector operators = new IntegerVector();
		operators.add(12);
		operators.add(13);
		if (!DortanorTypes.isPrimitive(typeInt))
			return operators;
		if (typeInt == 9 || typeInt == 8)
			return operators;

		operators.add(1);
		operators.add(2);
		if (typeInt == 6)
			return operators;

		operators.add(3);
		operators.add(4);
		operators.add(5);
		operators.add(6);
		IntegerVector dateOprs = new IntegerVector();
		dateOprs.addAll(operators);
		dateOprs.add(15);
		dateOprs.add(92);
		if (typeInt == 5)
			return dateOprs;

		operators.add(9);
		operators.add(10);
		if (typeInt == 1 ||
				typeInt == 3 ||
				typeInt == 7 ||
				typeInt == 2) {
			return operators;
		}
		if (typeInt == 4) {
			operators.add(7);
			operators.add(8);
			operators.add(16);
			return operators;
		}
		// Primitive type codes not listed above get an empty vector, without even 12 and 13.
		return new IntegerVector();
	}
}
