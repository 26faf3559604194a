/*
 * Defines a fixed set of comparison operator constants, each identified by an integer action code,
 * and a lookup from a code back to its constant. Constants belong to a unary or a binary subclass,
 * and equality compares only the action code. A private registry, built when the class
 * initializes, maps each code to its constant; get() reads that registry, and unary() is true only
 * for the IS_NULL and NOT_NULL codes.
 */
package dortanor.common.condition;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class Operator implements Serializable {
    public static CompareBinaryOperatorDefinition EQUAL = new CompareBinaryOperatorDefinition(
        1);

    public static CompareBinaryOperatorDefinition NOT_EQUAL = new CompareBinaryOperatorDefinition(
        2);

    public static CompareBinaryOperatorDefinition IN = new CompareBinaryOperatorDefinition(
        9);

    public static CompareBinaryOperatorDefinition NOT_IN = new CompareBinaryOperatorDefinition(
        10);

    public static CompareBinaryOperatorDefinition LIKE = new CompareBinaryOperatorDefinition(
        7);

    public static CompareBinaryOperatorDefinition NOT_LIKE = new CompareBinaryOperatorDefinition(
        8);

    public static CompareUnaryOperatorDefinition IS_NULL = new CompareUnaryOperatorDefinition(
        12);

    public static CompareUnaryOperatorDefinition NOT_NULL = new CompareUnaryOperatorDefinition(
        13);

    public static CompareBinaryOperatorDefinition REGEXP = new CompareBinaryOperatorDefinition(
        91);

    public static CompareBinaryOperatorDefinition DERIVED = new CompareBinaryOperatorDefinition(
        11);

    public static CompareBinaryOperatorDefinition LT = new CompareBinaryOperatorDefinition(
        5);

    public static CompareBinaryOperatorDefinition GT = new CompareBinaryOperatorDefinition(
        3);

    public static CompareBinaryOperatorDefinition LT_EQ = new CompareBinaryOperatorDefinition(
        6);

    public static CompareBinaryOperatorDefinition GT_EQ = new CompareBinaryOperatorDefinition(
        4);

    public static CompareBinaryOperatorDefinition LASTED = new CompareBinaryOperatorDefinition(
        92);

    public static CompareBinaryOperatorDefinition BETWEEN = new CompareBinaryOperatorDefinition(
        17);

    public static CompareBinaryOperatorDefinition DURATION = new CompareBinaryOperatorDefinition(
        15);

    /**
     * Must stay below every constant: static fields initialize in textual order, so the DefList
     * constructor reads constants that are already set, whereas placed above them it would call
     * getAction() on null and fail class initialization.
     */
    private static Operator.DefList params = new Operator.DefList();

    /**
     * The action code is the operator's whole identity; the seventeen constants use distinct
     * codes, so the registry holds one entry per constant.
     */
    private int action;

    protected Operator(int action) {
        this.action = action;
    }


    /**
     * Package-private; used by the registry to key each constant by its own code.
     */
    int getAction() {
        return this.action;
    }


    /**
     * Subclass is ignored here, so any Operator with code 12 equals IS_NULL; a null argument fails
     * instanceof and yields false.
     */
    public boolean equals(Object o) {
        if (o instanceof Operator) {
            Operator other = (Operator) o;
            return other.action == this.action;
        } else {
            return false;
        }
    }

    /**
     * Adds no behavior; the subclass only marks the operator as taking no operand value.
     */
    static class CompareUnaryOperatorDefinition extends Operator implements Serializable {
        protected CompareUnaryOperatorDefinition(int action) {
            super(action);
        }
    }

    /**
     * Adds no behavior; the subclass marks operators that compare against an operand.
     */
    static class CompareBinaryOperatorDefinition extends Operator implements Serializable {
        protected CompareBinaryOperatorDefinition(int action) {
            super(action);
        }
    }

    /**
     * Returns null for a code with no constant, for example get(14), since no constant uses 14.
     */
    public static Operator get(int operator) {
        return params.get(operator);
    }
    
    /**
     * Holds a raw HashMap from boxed Integer action codes to their Operator constants.
     */
    private static class DefList {
        private Map params = new HashMap();

        private DefList() {
            // Each key comes from the constant's own getAction(), so keys cannot drift from codes;
            // a new constant needs its own put here or get() returns null for it.
            params.put(new Integer(Operator.EQUAL.getAction()),
                Operator.EQUAL);
            params.put(new Integer(Operator.NOT_EQUAL.getAction()),
                Operator.NOT_EQUAL);
            params.put(new Integer(Operator.IN.getAction()),
                Operator.IN);
            params.put(new Integer(Operator.NOT_IN.getAction()),
                Operator.NOT_IN);
            params.put(new Integer(Operator.LIKE.getAction()),
                Operator.LIKE);
            params.put(new Integer(Operator.NOT_LIKE.getAction()),
                Operator.NOT_LIKE);
            params.put(new Integer(Operator.IS_NULL.getAction()),
                Operator.IS_NULL);
            params.put(new Integer(Operator.NOT_NULL.getAction()),
                Operator.NOT_NULL);
            params.put(new Integer(Operator.REGEXP.getAction()),
                Operator.REGEXP);
            params.put(new Integer(Operator.DERIVED.getAction()),
                Operator.DERIVED);
            
            params.put(new Integer(Operator.LT.getAction()),
                Operator.LT);
            params.put(new Integer(Operator.GT.getAction()),
                Operator.GT);
            params.put(new Integer(Operator.LT_EQ.getAction()),
                Operator.LT_EQ);
            params.put(new Integer(Operator.GT_EQ.getAction()),
                Operator.GT_EQ);
            params.put(new Integer(Operator.LASTED.getAction()),
                Operator.LASTED);
            params.put(new Integer(Operator.BETWEEN.getAction()),
                Operator.BETWEEN);
            params.put(new Integer(Operator.DURATION.getAction()),
                Operator.DURATION);
        }

        private Operator get(int operator) {
            // The int is boxed so the lookup matches the Integer keys, which compare by value.
            return (Operator) params.get(new Integer(operator));
        }

    }

    /**
     * Compares through equals, so any operator carrying code 12 or 13 counts; a null def gives
     * false.
     */
    public static boolean unary(Operator def) {
        return (IS_NULL.equals(def) || NOT_NULL.equals(def));
    }

}
