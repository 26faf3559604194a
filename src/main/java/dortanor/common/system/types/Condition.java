/*
 * Condition pairs a Param (name, type, value) with an integer operator code and an "and"/"or"
 * logical operator, and tests values against it. It can be built from an ObjectStateHolder of
 * class "condition" and written back through toObjectStateHolder or toDb. The attribute names of
 * that holder are gathered once, in a static block, into a layout shared through getLayout.
 * isObayCondition(ObjectStateHolder) looks up the attribute named by the param, after the first
 * dot, and passes its value and the param's value to the operator switch.
 */
package dortanor.common.system.types;

import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.action.Param;
import dortanor.common.system.types.vectors.BaseVector;
import dortanor.common.system.types.vectors.StringVector;
import dortanor.common.utils.parser.OperatorParserEvent;
import dortanor.common.utils.tools.EventTools;

import java.io.Serializable;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;

import org.apache.log4j.Category;

/**
 * The condition entity.
 * Conditions object is consists of a param object, an integer operator and a string logical operator.
 * Valid logical operator values are: 'or' and 'and' (default)
 */
public final class Condition implements Cloneable, Serializable {

	private static final Category cat = Category.getInstance(Condition.class.getName());
    /**
     * Shared by every Condition and filled once by the static block below; getLayout returns this
     * same instance.
     */
    private final static ObjectLayout objectLayout = new ObjectLayout();

	private Param param;
	private int operator;
	/**
	 * setLogicalOperator only replaces this with "and" or "or" in any letter case, so any other
	 * input leaves the previous value.
	 */
	private String logicalOperator = "and";

	private Condition() {
	}

	/**
	 * Only name and type reach the Param here; the value must be set later through setValue.
	 */
	public Condition(String name, int operator, String type) throws DortanorException {
		this.param = new Param(name, type);
		setOperator(operator);
	}

	/**
	 * Constructor : gets an ObjectStateHolder with classname = "condition"
	 * and converts it to Condition object
	 * @param conditionSH to be converted to Condition object
	 * @throws DortanorException
	 */
	public Condition(ObjectStateHolder conditionSH) throws DortanorException{
		init(conditionSH);
	}

    /**
     * checkValidity runs first so a holder of the wrong class throws before any attribute is read.
     * condition_param has no null check, unlike the two optional attributes below, so it must be
     * present.
     */
    private void init(ObjectStateHolder conditionSH) throws DortanorException{
        checkValidity(conditionSH);
        AttributeStateHolder attrSH = conditionSH.getAttribute("condition_param");
        param = new Param((ObjectStateHolder)attrSH.getValue());

        attrSH = conditionSH.getAttribute("condition_operator");
		if(attrSH != null)
		{
			// The operator may be stored as an Integer or as text; any exception from the cast
			// falls back to parsing the text with OperatorParserEvent.toInt.
			try{
       			setOperator(((Integer)attrSH.getValue()).intValue());
			}
			catch(Exception ex){
       			setOperator(OperatorParserEvent.toInt((String)attrSH.getValue()));
			}
		}

        attrSH = conditionSH.getAttribute("condition_logicaloperator");
		if(attrSH != null)
		{
			// Going through setLogicalOperator means an unrecognised string keeps the default
			// "and".
			setLogicalOperator((String)attrSH.getValue());
		}
    }

    private static void checkValidity(ObjectStateHolder conditionSH) throws DortanorException{
		if(!conditionSH.getObjectClass().equals("condition"))
			throw new DortanorException("Wrong className: " + conditionSH.getObjectClass());
    }

    static {
        // Static initialisers run in textual order, so objectLayout is already created when this
        // block fills it.
        prepareLayouts();
    }
    private static void prepareLayouts() {

        objectLayout.add("root_container");
        objectLayout.add("condition_order");
        objectLayout.add("condition_operator");
        objectLayout.add("condition_logicaloperator");
        // Each Param layout name is nested under condition_param, so a name "x" becomes
        // "condition_param.x".
        ObjectLayout paramLayout = Param.getLayout();
        for (Iterator iter = paramLayout.iterator(); iter.hasNext();)
        {
            String attrName = (String) iter.next();
            objectLayout.add("condition_param." + attrName);
        }
    }

    public static ObjectLayout getLayout() {
        return objectLayout;
    }


	public final void setName(String name) throws DortanorException {
		if (name == null)
			throw new DortanorException("Missing must attribute: param_name");
		param.setName(name);
	}

	public final void setOperator(int operator) {
		this.operator = operator;
	}

	public final void setValue(Object value) {
		param.setValue(value);
	}

	public final void setType(String type) throws DortanorException {
		this.param.setType(type);
	}
	
	public final void setLogicalOperator(String logicalOperator) {
		if (logicalOperator != null && (logicalOperator.equalsIgnoreCase("and") || logicalOperator.equalsIgnoreCase("or"))) {
			this.logicalOperator = logicalOperator ;
		}
	}

	public final Param getParam() {
		return this.param;
	}

	public final String getName() {
		return this.param.getName();
	}

	public final int getOperator() {
		return this.operator;
	}

	public final Object getValue() {
		return this.param.getValue();
	}

	public final String getType() {
		return this.param.getType();
	}

	public final String getLogicalOperator() {
		return this.logicalOperator;
	}

	/**
	 * Starts from the toObjectStateHolder form, then sets condition_operator and condition_param
	 * again, the param now from Param.toDb(). Any exception is logged and the holder is returned
	 * as far as it was built.
	 */
	public final ObjectStateHolder toDb() {
		ObjectStateHolder conditionSH = null;
		conditionSH = toObjectStateHolder();
		try {
			conditionSH.setAttribute(AttributeSHFactory.createAttributeStateHolder("condition_operator", new Integer(getOperator()), 0));
			conditionSH.setAttribute(AttributeSHFactory.createAttributeStateHolder("condition_param", getParam().toDb()));
		} catch (Exception ex) {
			cat.error("Condition toObjectStateHolder() failed " + ex);
		}
		return conditionSH;
	}

	public final ObjectStateHolder toObjectStateHolder() {
		// If setting an attribute throws, the error is logged and the partly filled holder is
		// still returned.
		ObjectStateHolder conditionSH = new ObjectStateHolder("condition", 4);
		try {
			conditionSH.setAttribute(AttributeSHFactory.createAttributeStateHolder("condition_param", getParam().toObjectStateHolder()));
			conditionSH.setAttribute(AttributeSHFactory.createAttributeStateHolder("condition_operator", new Integer(getOperator()), 0));
			conditionSH.setAttribute(AttributeSHFactory.createAttributeStateHolder("condition_logicaloperator", getLogicalOperator(), 0));
		} catch (Exception ex) {
			cat.error("Condition toObjectStateHolder() failed " + ex);
		}
		return conditionSH;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public final String toString() { 
		// The first form ends with the value's class name; a null value makes getClass throw, and
		// the catch builds the same text without valueType.
		try {
			return "Condition=" + getName() + ' ' +
					OperatorParserEvent.toString(getOperator()) + ' '
					+ getValue() + ", type: " + 
					getType() + ", logicalOperator: " + getLogicalOperator()+
					", valueType: " + getValue().getClass().getName();		    
		}
		catch (Exception ex) {
			return "Condition=" + getName() + ' '+
			OperatorParserEvent.toString(getOperator()) + ' ' +
			getValue() + ", type: " + getType() +
			", logicalOperator: " + getLogicalOperator();

		}
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#clone()
	 */
	public final Object clone() {
		// super.clone is shallow, so the copy shares this Param; setName, setValue or setType on
		// either one changes both.
		Condition condition = null;
		try {
			condition = (Condition) super.clone();
		}
		catch (Exception ex) {
		}
		return condition;
	}

	public final boolean isObayCondition(ObjectStateHolder objectSH) {
		if (objectSH != null) {
			String name = getName();
			// Only the text before the first dot is dropped: "a.b" looks up "b", and "a.b.c" looks
			// up "b.c".
			int pointPos = name.indexOf(".");
			if(pointPos != -1){
				name = name.substring(pointPos+1);
			}
			AttributeStateHolder attrSH = objectSH.getAttribute(name);
			Object object = null;
			if (attrSH != null) {
				object = attrSH.getValue();
			}
			// A missing attribute passes null, so for example operator 12 (empty) holds and 13
			// fails.
			return isObayCondition(object);
		}
		else {
			// no object: only the "is empty" operator holds
			switch (getOperator()) {
				case 12:
					return true;
				case 13:
					return false;
			}
		}
		return false;
	}

	public final boolean isObayCondition(Object object) {
		return isObayCondition(object, getValue());
	}

	public final boolean isObayCondition(Object object, Object value) {
		// Codes not listed here, such as 11, 14 or 16, fall to default and never hold.
		switch (operator) {
			case 1: // equal, case-insensitive for strings
				// Two nulls count as equal; two Strings compare ignoring case, so "ABC" matches
				// "abc".
				if (object == null) return (value == null);
				else
				{
					if (object instanceof String && value instanceof String)
						return ((String)object).equalsIgnoreCase((String)value);
					return object.equals(value);
				}
			case 2: // not equal
				// Uses plain equals, so here "ABC" and "abc" count as not equal.
				if (object == null) return value != null;
				else return !object.equals(value);
			case 3 : { // greater than
				// compare returns 0 for a null or non-Comparable object, so operators 4 and 6 hold
				// and 3 and 5 fail for such values.
				int compare = compare(object, value);
				if (compare > 0) return true;
				else return false;
			}
			case 4 : { // greater than or equal
				int compare = compare(object, value);
				if (compare >= 0) return true;
				else return false;
			}
			case 5 : { // less than
				int compare = compare(object, value);
				if (compare < 0) return true;
				else return false;
			}
			case 6 : { // less than or equal
				int compare = compare(object, value);
				if (compare <= 0) return true;
				else return false;
			}
			case 7 : // matches pattern
				if ((object == null) || (value == null)) return false;
				else {
					// The value is turned into a regular expression by prepareToRegExp before
					// matching; the object must be a String.
					String pattern = EventTools.prepareToRegExp((String) value);
					return EventTools.match(pattern, ((String)object));
				}
			case 8 : // does not match pattern
				if ((object == null) || (value == null)) return false;
				else {
					String pattern = EventTools.prepareToRegExp((String) value);
					return !EventTools.match(pattern, ((String) object));
				}
			case 9 : { // in comma-separated list
				if ((object == null) || (value == null)) return false;
				else {					
					// The value is split on commas: value "a,b,c" with object "b" gives true. Both
					// values are compared as text through toString.
					StringVector stringVector = new StringVector(value.toString(),",");
					return stringVector.contains(object.toString());
				}
			}
			case 10 : { // not in comma-separated list
				if ((object == null) || (value == null)) return false;
				else {
					StringVector stringVector = new StringVector(value.toString(),",");
					return !stringVector.contains(object.toString());
				}
			}
			case 12 : // empty
				// Empty means null, the empty string, or the literal text "null".
				if ((object == null) || object.equals("") || object.equals("null")) return true;
				else return false;
			case 13 : // not empty
				if ((object == null) || object.equals("") || object.equals("null")) return false;
				else return true;
			case 15 : // at most <value> minutes ago
			{
				long now = System.currentTimeMillis();
				long pastTime;
				try {
					// Elapsed minutes use integer division: a timestamp 150000 ms old gives 2,
					// which passes for value 2. A Long is read as epoch millis; any failure
					// retries the object as a Date. The value must be a Long.
					pastTime = (now - ((Long) object).longValue()) / 60000;
					return (pastTime <= ((Long) value).longValue());
				}
				catch (Exception ex) {
					pastTime = (now - ((Date) object).getTime()) / 60000;
					return (pastTime <= ((Long) value).longValue());
				}
			}
			case 92 : // at least <value> minutes ago
			{
				long now = System.currentTimeMillis();
				long pastTime;
				try {
					// Same minute arithmetic as case 15 with the test reversed: 150000 ms old and
					// value 3 gives 2 >= 3, false.
					pastTime = (now - ((Long) object).longValue()) / 60000;
					return (pastTime >= ((Long) value).longValue());
				}
				catch (Exception ex) {
					pastTime = (now - ((Date) object).getTime()) / 60000;
					return (pastTime >= ((Long) value).longValue());
				}
			}
			case 17 : { // between the two bounds held in value
				// The value's first two elements are the lower and upper bounds, both inclusive:
				// object 5 with bounds 1 and 5 holds.
				Enumeration enumeration = ((BaseVector) value).elements();
				int compare = compare(object, enumeration.nextElement());
				if (compare < 0) return false;
				compare = compare(object, enumeration.nextElement());
				if (compare > 0) return false;
				return true;
			}
            case 91: // regular expression
                // Unlike case 7, a null on either side counts as a match, and the value is used as
                // the expression without prepareToRegExp.
                if (value == null || object == null) return true;
                return EventTools.match((String) value, (String) object);
			default : return false;
		}
	}
	
    public boolean consistOf(String attrName) {
		return param.consistOf(attrName);
	}

	private int compare(Object object, Object value) {

		if (object instanceof Comparable) {
			return ((Comparable) object).compareTo(value);
		}
		else {
			return 0;
		}
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public final boolean equals(Object object) {
		// Type and logical operator are ignored; a condition with a null name or null value is
		// unequal even to itself.
		if (object != null && object instanceof Condition) {
			Condition condition = (Condition) object;
			if ((getName() != null && getName().equals(condition.getName())) &&
					getOperator() == condition.getOperator() &&
					(getValue() != null && getValue().equals(condition.getValue()))) return true;
		}
		return false;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
        // Built from the same three fields that equals compares, so equal conditions hash alike.
        int result = (getName() != null ? getName().hashCode() : 0);
        result = 29 * result + getOperator();
        result = 29 * result + (getValue() != null ? getValue().hashCode() : 0);
        return result;
	}

}
