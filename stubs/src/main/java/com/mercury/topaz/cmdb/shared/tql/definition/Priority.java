// Stand-in for the outside CMDB API: priorities of TQL patterns.
package com.mercury.topaz.cmdb.shared.tql.definition;

public class Priority {
	public enum PatternPriorityType {
		MED_PRIORITY,
		EXPRESS_PRIORITY
	}
}
