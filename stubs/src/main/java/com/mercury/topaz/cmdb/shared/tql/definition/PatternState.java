// Stand-in for the outside CMDB API: the state of a TQL pattern (persistent, active, priority, notification only).
package com.mercury.topaz.cmdb.shared.tql.definition;

import com.mercury.topaz.cmdb.shared.tql.definition.Priority.PatternPriorityType;

import java.io.Serializable;

public interface PatternState extends Serializable {
	boolean isPresist();

	/** An active pattern has its result kept and its result changes sent to the TQL listeners. */
	boolean isActive();

	PatternPriorityType getPriority();

	boolean isNotificationOnly();
}
