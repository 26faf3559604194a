// Stand-in for the outside CMDB API: the operators that join conditions (and negate one).
package com.mercury.topaz.cmdb.shared.common.expression;

public enum LogicalOperator {
	AND, OR, NOT
}
