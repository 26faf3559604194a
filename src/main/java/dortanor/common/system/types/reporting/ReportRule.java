/*
 * Holds a rule joining two integer endpoints with an integer type, and converts it to and from an
 * ObjectStateHolder through the attributes reportrule_end1, reportrule_end2 and reportrule_type.
 * Equality and hashing look only at the unordered pair of endpoints. Because of this, a rule and
 * its reverse count as one entry in hash-based collections, whatever their types.
 */
package dortanor.common.system.types.reporting;

import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;

import java.io.Serializable;

/**
* Table relationship holder
*/

public class ReportRule implements Cloneable, Serializable  {

    private int endOne = 0;
    private int endTwo = 0;
    private int type = 0;

    public ReportRule(int end1, int end2, int type) {
        setEndOne(end1);
        setEndTwo(end2);
        setRuleType(type);
    }

    /**
     * Each attribute is read on its own. If an attribute is missing or fails to convert, its
     * exception is swallowed and that field keeps its default of 0, while the others are still
     * read.
     */
    public ReportRule(ObjectStateHolder ruleSH) {

        AttributeStateHolder attrSH = ruleSH.getAttribute("reportrule_end1");
        if (attrSH != null) {
            try {
                setEndOne(attrSH.getIntegerValue());
            }
            catch (Exception ex) {
            }
        }

        attrSH = ruleSH.getAttribute("reportrule_end2");
        if (attrSH != null) {
            try {
                setEndTwo(attrSH.getIntegerValue());
            }
            catch (Exception ex) {
            }
        }

        attrSH = ruleSH.getAttribute("reportrule_type");
        if (attrSH != null) {
            try {
                setRuleType(attrSH.getIntegerValue());
            }
            catch (Exception ex) {
            }
        }

    }

    /**
     * Produces text such as "Rule: 3->7 (type 1)" for endpoints 3 and 7 and type 1.
     */
    public String toString() {
        return new StringBuffer().append("Rule: ")
        .append(getEndOne())
        .append("->")
        .append(getEndTwo())
        .append(" (type ")
        .append(getRuleType())
        .append(")")
        .toString();
    }

    public ObjectStateHolder toObjectStateHolder() {
        ObjectStateHolder result = new ObjectStateHolder("reportrule", 6);

        // A DortanorIllegalParameterException stops filling at that attribute, and the holder
        // comes back with only the attributes set before it.
        try {
            // reportrule_end1
            result.setAttribute(new AttributeStateHolder("reportrule_end1", new Integer(getEndOne())));

            // reportrule_end2
            result.setAttribute(new AttributeStateHolder("reportrule_end2", new Integer(getEndTwo())));

            // reportrule_type
            result.setAttribute(new AttributeStateHolder("reportrule_type", new Integer(getRuleType())));

        } catch (DortanorIllegalParameterException ex) {}

        return result;
    }

    public void setEndOne(int endId) {
        endOne = endId;
    }

    public void setEndTwo(int endId) {
        endTwo = endId;
    }

    public int getEndOne() {
        return endOne;
    }

    public int getEndTwo() {
        return endTwo;
    }

    public void setRuleType(int type) {
        this.type = type;
    }

    public int getRuleType() {
        return type;
    }

    /**
     * ReportRule objects with the same two endpoints, in either order,
     * have the same hashcode.
     */
    public int hashCode() {
        // Endpoints 7 and 3 give the key "3:7" in either order, which keeps the hash consistent
        // with equals. The rule type is left out of the key.
        return (new StringBuffer().append(Math.min(getEndOne(), getEndTwo())).append(":")
        .append(Math.max(getEndOne(), getEndTwo()))).toString().hashCode();
    }

    /**
     * Make ReportRule objects with the same two endpoints, and ReportRule objects
     * with the same two endpoints but reverse orders be equal.
     */
    public boolean equals(Object anObject) {
        boolean result = false;

        if (this == anObject) {
            result = true;
        }
        else if (anObject instanceof ReportRule) {
            ReportRule another = (ReportRule)anObject;
            // The rule type is not compared, so (3, 7, type 1) equals (7, 3, type 2).
            result = ((getEndOne() == another.getEndOne()) && (getEndTwo() == another.getEndTwo()))
                      || ((getEndTwo() == another.getEndOne()) && (getEndOne() == another.getEndTwo()));
        }

        return result;
    }

    public Object clone() {
        Object meCloned = null;
        try {
            // A shallow copy is enough because every field is a primitive int.
            meCloned = super.clone();
        } catch (CloneNotSupportedException ex) {}
        return meCloned;
    }

}
