// Stand-in for the outside CMDB API: the operators of TQL property conditions.
package com.mercury.topaz.cmdb.shared.tql.definition.graph.condition;

import java.io.Serializable;

public final class ConditionOperator implements Serializable {
	public static final ConditionOperator EQUEL = new ConditionOperator("Equal");
	public static final ConditionOperator NOT_EQUEL = new ConditionOperator("NotEqual");
	public static final ConditionOperator GREATER = new ConditionOperator("Greater");
	public static final ConditionOperator GREATER_EQUEL = new ConditionOperator("GreaterOrEqual");
	public static final ConditionOperator LESS = new ConditionOperator("Less");
	public static final ConditionOperator LESS_EQUEL = new ConditionOperator("LessOrEqual");
	public static final ConditionOperator LIKE = new ConditionOperator("Like");
	public static final ConditionOperator IN = new ConditionOperator("In");
	public static final ConditionOperator IN_LIST = new ConditionOperator("InList");
	public static final ConditionOperator IS_NULL = new ConditionOperator("IsNull");
	public static final ConditionOperator EQUAL_IGNORE_CASE = new ConditionOperator("EqualIgnoreCase");
	public static final ConditionOperator CHANGED_DURING = new ConditionOperator("ChangedDuring");
	public static final ConditionOperator UNCHANGED_DURING = new ConditionOperator("UnchangedDuring");

	private static final ConditionOperator[] ALL = {EQUEL, NOT_EQUEL, GREATER, GREATER_EQUEL, LESS, LESS_EQUEL, LIKE, IN, IN_LIST,
			IS_NULL, EQUAL_IGNORE_CASE, CHANGED_DURING, UNCHANGED_DURING};

	private final String name;

	private ConditionOperator(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/** The operator of the given name, or null. */
	public static ConditionOperator valueOf(String name) {
		for (int i = 0; i < ALL.length; i++) {
			if (ALL[i].name.equals(name)) {
				return ALL[i];
			}
		}
		return null;
	}

	private Object readResolve() {
		return valueOf(name);
	}

	public String toString() {
		return name;
	}
}
