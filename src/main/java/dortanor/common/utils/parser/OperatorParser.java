/*
 * Translates numeric operator codes to and from their text forms: display labels through toString,
 * SQL fragments through toSQL, XML names through toXML, and any of these or the decimal code back
 * to a number through toInt. It also maps a subset of codes to and from the imported
 * ConditionOperator type. All members are static and no state is kept, so calls need no order.
 * Each switch covers only its own subset of codes and falls back to null, -1 or EQ for the rest.
 * isUpdate and buildSqlExpression serve the building of update statements with a JDBC "?"
 * placeholder.
 */
package dortanor.common.utils.parser;

import com.mercury.topaz.cmdb.shared.tql.definition.graph.condition.ConditionOperator;

/** For building SQL operators (=, LIKE, ...) using according to a
* Numeric representation of the operator (Used mainly in GUI)
*/
public class OperatorParser implements java.io.Serializable, Cloneable {

    public final static char DELIMETER = ',';

    /**
     * Codes 0 to 17 are comparison and condition operators. toInt also accepts the decimal text of
     * a code, so "7" gives LIKE and "17" gives BETWEEN.
     */
    public final static int SET = 0;
    public final static int EQ = 1;
    public final static int NE = 2;
    public final static int GT = 3;
    public final static int GE = 4;
    public final static int LT = 5;
    public final static int LE = 6;
    public final static int LIKE = 7;
    public final static int NOT_LIKE = 8;
    public final static int IN = 9;
    public final static int NOT_IN = 10;
    public final static int DERIVED = 11;
    public final static int IS_NULL = 12;
    public final static int IS_NOT_NULL = 13;
    public final static int REPLACE = 14;
    public final static int DURATION = 15;
	public final static int EQ_IC = 16;
	public final static int BETWEEN = 17;
    /**
     * LASTED sits outside the 0 to 17 block. toInt recognizes it as "92" or as its label.
     */
    public final static int LASTED = 92;

    /**
     * The arithmetic codes 51 to 54 count as updates in isUpdate and produce "col = col op ?" in
     * buildSqlExpression. toString and toSQL have no case for them.
     */
    public final static int ADD = 51;
    public final static int SUB = 52;
    public final static int MUL = 53;
    public final static int DIV = 54;

    /**
     * The protected constructor keeps plain callers from creating instances. Every method is
     * static, so an instance carries nothing.
     */
    protected OperatorParser() {
    }

    /**
     * Returns the display string of a numeric operator, or null
     * for an unknown operator:
     * <pre>
     * SET         = SET
     * EQ          = =
     * NE          = !=
     * GT          = >
     * GE          = >=
     * LT          = <
     * LE          = <=
     * LIKE        = LIKE
     * NOT_LIKE    = NOT LIKE
     * IN          = IN
     * NOT_IN      = NOT IN
     * DERIVED     = DERIVED
     * IS_NULL     = IS NULL
     * IS_NOT_NULL = IS NOT NULL
     * REPLACE     = REPLACE
     * DURATION    = CHANGED_DURING
     * EQ_IC       = = (Ignore case)
     * BETWEEN     = BETWEEN
     * LASTED      = UNCHANGED DURING
     * </pre>
     */
    public static String toString(int oper) {

        // Stays null when no case matches. For example, toString(ADD) returns null even though
        // toXML(ADD) gives "ADD".
        String result = null;
        switch (oper) {
            case SET:
                result = "SET";
                break;
            case EQ:
                result = "=";
                break;
            case NE:
                result = "!=";
                break;
            case GT:
                result = ">";
                break;
            case GE:
                result = ">=";
                break;
            case LT:
                result = "<";
                break;
            case LE:
                result = "<=";
                break;
            case LIKE:
                result = "LIKE";
                break;
            case NOT_LIKE:
                result = "NOT LIKE";
                break;
            case IN:
                result = "IN";
                break;
            case NOT_IN:
                result = "NOT IN";
                break;
            case DERIVED:
                result = "DERIVED";
                break;
            case IS_NULL:
                result = "IS NULL";
                break;
            case IS_NOT_NULL:
                result = "IS NOT NULL";
                break;
            case REPLACE:
                result = "REPLACE";
                break;
            case DURATION:
                result = "CHANGED_DURING";
                break;
            case EQ_IC:
                result = "= (Ignore case)";
                break;
			case LASTED:
				result = "UNCHANGED DURING";
				break;
			case BETWEEN:
				result = "BETWEEN";
				break;
        }
        return result;
    }

    /**
     * Fragments are padded with spaces so callers can join them directly, e.g. "name" +
     * toSQL(LIKE) + "?" gives "name LIKE ?". SET and EQ share " = ". DERIVED, REPLACE, DURATION,
     * EQ_IC, LASTED and the arithmetic codes have no case and return null.
     */
    public static String toSQL(int oper) {

        String result = null;
        switch (oper) {
            case SET:
                result = " = ";
                break;
            case EQ:
                result = " = ";
                break;
            case NE:
                result = " != ";
                break;
            case GT:
                result = " > ";
                break;
            case GE:
                result = " >= ";
                break;
            case LT:
                result = " < ";
                break;
            case LE:
                result = " <= ";
                break;
            case LIKE:
                result = " LIKE ";
                break;
            case NOT_LIKE:
                result = " NOT LIKE ";
                break;
            case IN:
                result = " IN ";
                break;
            case NOT_IN:
                result = " NOT IN ";
                break;
            // IS NULL and IS NOT NULL are complete conditions. The caller appends no value after
            // them.
            case IS_NULL:
                result = " IS NULL ";
                break;
            case IS_NOT_NULL:
                result = " IS NOT NULL ";
                break;

			case BETWEEN:
				result = " BETWEEN ";
				break;

        }
        return result;
    }


    /**
     * Accepts a name, compared ignoring case, or the decimal code. EQ through LE also accept their
     * symbols, such as ">=" for GE. toString labels are read back for most codes, e.g.
     * "CHANGED_DURING" gives DURATION.
     */
    public static int toInt(String oper) {

        // Any string matched by no branch below keeps this EQ default, e.g. "XYZ" or "16" gives 1.
        // Callers cannot tell an unknown string from a real EQ.
        int result = EQ;
        // The first call is made on oper itself, so a null argument throws NullPointerException
        // before any branch is tried.
        if (oper.equalsIgnoreCase("SET") || oper.equals("0")) {
            result = SET;
        }
        else if (oper.equalsIgnoreCase("EQ") || oper.equals("1") || oper.equals("=")) {
            result = EQ;
        }
        else if (oper.equalsIgnoreCase("NE") || oper.equals("2") || oper.equals("!=")) {
            result = NE;
        }
        else if (oper.equalsIgnoreCase("GT") || oper.equals("3") || oper.equals(">")) {
            result = GT;
        }
        else if (oper.equalsIgnoreCase("GE") || oper.equals("4") || oper.equals(">=")) {
            result = GE;
        }
        else if (oper.equalsIgnoreCase("LT") || oper.equals("5") || oper.equals("<")) {
            result = LT;
        }
        else if (oper.equalsIgnoreCase("LE") || oper.equals("6") || oper.equals("<=")) {
            result = LE;
        }
        else if (oper.equalsIgnoreCase("LIKE") || oper.equals("7")) {
            result = LIKE;
        }
        else if (oper.equalsIgnoreCase("NOT LIKE") || oper.equals("8")) {
            result = NOT_LIKE;
        }
        else if (oper.equalsIgnoreCase("IN") || oper.equals("9")) {
            result = IN;
        }
        else if (oper.equalsIgnoreCase("NOT IN") || oper.equals("10")) {
            result = NOT_IN;
        }
        else if (oper.equalsIgnoreCase("DERIVED") || oper.equals("11")) {
            result = DERIVED;
        }
        else if (oper.equalsIgnoreCase("IS NULL") || oper.equals("12")) {
            result = IS_NULL;
        }
        else if (oper.equalsIgnoreCase("IS NOT NULL") || oper.equals("13")) {
            result = IS_NOT_NULL;
        }
        else if (oper.equalsIgnoreCase("REPLACE") || oper.equals("14")) {
            result = REPLACE;
        }
        else if (oper.equalsIgnoreCase("CHANGED_DURING") || oper.equals("15")) {
            result = DURATION;
        }
		else if (oper.equalsIgnoreCase("BETWEEN") || oper.equals(String.valueOf(BETWEEN))) {
			result=BETWEEN;
		}
		else if (oper.equals("UNCHANGED DURING") || oper.equals("92")) {
			result=LASTED;
		}
		else if (oper.equalsIgnoreCase("ADD") || oper.equals("51")) {
			result=ADD;
		}
		else if (oper.equalsIgnoreCase("SUB") || oper.equals("52")) {
			result=SUB;
		}
		else if (oper.equalsIgnoreCase("MUL") || oper.equals("53")) {
			result=MUL;
		}
		else if (oper.equalsIgnoreCase("DIV") || oper.equals("54")) {
			result=DIV;
		}


        return result;
    }

    /**
     * XML names are mnemonic where toString uses symbols: EQ gives "EQ" here but "=" from
     * toString. DURATION gives "CHANGED DURING" with a space. EQ_IC has no case and returns null.
     */
    public static String toXML(int oper) {

        String result = null;
        switch (oper) {
            case SET:
                result = "SET";
                break;
            case EQ:
                result = "EQ";
                break;
            case NE:
                result = "NE";
                break;
            case GT:
                result = "GT";
                break;
            case GE:
                result = "GE";
                break;
            case LT:
                result = "LT";
                break;
            case LE:
                result = "LE";
                break;
            case LIKE:
                result = "LIKE";
                break;
            case NOT_LIKE:
                result = "NOT LIKE";
                break;
            case IN:
                result = "IN";
                break;
            case NOT_IN:
                result = "NOT IN";
                break;
            case DERIVED:
                result = "DERIVED";
                break;
            case IS_NULL:
                result = "IS NULL";
                break;
            case IS_NOT_NULL:
                result = "IS NOT NULL";
                break;
            case REPLACE:
                result = "REPLACE";
                break;
            case DURATION:
                result = "CHANGED DURING";
                break;
			case LASTED:
				result = "UNCHANGED DURING";
				break;

			case BETWEEN:
				result = "BETWEEN";
				break;
			case ADD:
				result = "ADD";
				break;
			case SUB:
				result = "SUB";
				break;
			case MUL:
				result = "MUL";
				break;
			case DIV:
				result = "DIV";
				break;
        }
        return result;
    }

    /**
     * Returns true only for SET, REPLACE and the four arithmetic codes. These are the operators
     * that assign a value rather than test one.
     */
    public static boolean isUpdate(int operator){

        boolean result = false;
        switch(operator){
            case SET: case REPLACE:
            case ADD: case SUB:
            case MUL:case DIV:
                result = true;
                break;
        }

        return result;
    }

    /**
     * colName is inserted verbatim and the value is left as a JDBC "?" parameter. For example,
     * buildSqlExpression(ADD, "price") gives "price = price + ?". The default branch covers SET,
     * REPLACE and every comparison code alike.
     */
    public static String buildSqlExpression(int oper,String colName){

        String expression = null;
        switch(oper){
            case ADD:
                expression = new StringBuffer().append(colName)
                                .append(" = ").append(colName).append(" + ?").toString();
                break;
            case SUB:
                expression = new StringBuffer().append(colName)
                                .append(" = ").append(colName).append(" - ?").toString();
                break;
            case MUL:
                expression = new StringBuffer().append(colName)
                                .append(" = ").append(colName).append(" * ?").toString();
                break;
            case DIV:
                expression = new StringBuffer().append(colName)
                                .append(" = ").append(colName).append(" / ?").toString();
                break;
            default:
                // Produces "price= ?" for colName "price". Unlike the arithmetic branches, there
                // is no space before the equals sign.
                expression = new StringBuffer().append(colName).append("= ?").toString();
        }

        return expression;
    }
    /**
     * Only nine codes have a ConditionOperator counterpart. SET, NOT_LIKE, NOT_IN, IS_NOT_NULL and
     * all the others return null, so callers must check the result.
     */
    public static ConditionOperator getConditionOperator(int operator){

        switch(operator){

            case OperatorParser.EQ:
                return ConditionOperator.EQUEL;

            case OperatorParser.GT:
                return ConditionOperator.GREATER;

            case OperatorParser.GE:
                return ConditionOperator.GREATER_EQUEL;

            case OperatorParser.IN:
                return ConditionOperator.IN;

            case OperatorParser.IS_NULL:
                return ConditionOperator.IS_NULL;

            case OperatorParser.LT:
                return ConditionOperator.LESS;

            case OperatorParser.LE:
                return ConditionOperator.LESS_EQUEL;

            case OperatorParser.LIKE:
                return ConditionOperator.LIKE;

            case OperatorParser.NE:
                return ConditionOperator.NOT_EQUEL;

            default:
                return null;
        }
    }

    /**
     * Matches by comparing getName() strings instead of object identity, so any ConditionOperator
     * with an equal name maps the same way. A null argument throws NullPointerException at the
     * first line.
     */
    public static int getOperatorAsInt(ConditionOperator conditionOperator){

        String operStr = conditionOperator.getName();

        if( operStr.equals(ConditionOperator.EQUEL.getName()) ) return OperatorParser.EQ;

        if( operStr.equals(ConditionOperator.GREATER.getName()) ) return OperatorParser.GT;

        if( operStr.equals(ConditionOperator.GREATER_EQUEL.getName()) ) return OperatorParser.GE;

        if( operStr.equals(ConditionOperator.IN.getName()) ) return OperatorParser.IN;

        if( operStr.equals(ConditionOperator.IS_NULL.getName()) ) return OperatorParser.IS_NULL;

        if( operStr.equals(ConditionOperator.LESS.getName()) ) return OperatorParser.LT;

        if( operStr.equals(ConditionOperator.LESS_EQUEL.getName()) ) return OperatorParser.LE;

        if( operStr.equals(ConditionOperator.LIKE.getName()) ) return OperatorParser.LIKE;

        if( operStr.equals(ConditionOperator.NOT_EQUEL.getName()) ) return OperatorParser.NE;

        // -1 is not any operator constant. It marks a ConditionOperator outside the nine mapped
        // names.
        return -1;

    }

    /**
     * Composes getOperatorAsInt and toString. An unmapped operator becomes -1, which toString
     * turns into null, and a mapped one returns its display label, e.g. LESS_EQUEL gives "<=".
     */
    public static String getOperatorAsString(ConditionOperator conditionOperator)
	{
		int oper = getOperatorAsInt(conditionOperator);
		return OperatorParser.toString(oper);
	}
}
