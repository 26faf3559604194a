// Stand-in for the outside CMDB API: the group a TQL pattern belongs to (1 all, 2 collectors, 3 view, 4 topology, 5 report, 6 server data, 7 path manager).
package com.mercury.topaz.cmdb.shared.tql.definition.group;

import com.mercury.topaz.cmdb.shared.tql.definition.group.impl.PatternGroupFactory;

import java.io.Serializable;

public interface PatternGroupId extends Serializable {
	PatternGroupId PATTERN_GROUP_ALL = PatternGroupFactory.creteGroupId(1);
	PatternGroupId PATTERN_GROUP_COLLECTORS = PatternGroupFactory.creteGroupId(2);
	PatternGroupId PATTERN_GROUP_VIEW = PatternGroupFactory.creteGroupId(3);
	PatternGroupId PATTERN_GROUP_TOPOLOGY = PatternGroupFactory.creteGroupId(4);
	PatternGroupId PATTERN_GROUP_REPORT = PatternGroupFactory.creteGroupId(5);
	PatternGroupId PATTERN_GROUP_SERVERDATA = PatternGroupFactory.creteGroupId(6);
	PatternGroupId PATTERN_GROUP_PATHMANAGER = PatternGroupFactory.creteGroupId(7);

	int getId();
}
