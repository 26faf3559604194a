// Stand-in for the outside CMDB API: creates pattern selectors.
package com.mercury.topaz.cmdb.shared.tql.util;

import com.mercury.topaz.cmdb.shared.tql.definition.Pattern;
import com.mercury.topaz.cmdb.shared.tql.definition.PatternSelector;
import com.mercury.topaz.cmdb.shared.tql.definition.group.PatternGroupId;

public class PatternSelectorFactory {
	/** Selects the patterns of the group; the all group selects every pattern. */
	public static PatternSelector createGroupSelctor(PatternGroupId groupId) {
		return new GroupSelector(groupId);
	}

	private static class GroupSelector implements PatternSelector {
		private final PatternGroupId groupId;

		GroupSelector(PatternGroupId groupId) {
			this.groupId = groupId;
		}

		public boolean select(Pattern pattern) {
			return groupId.equals(PatternGroupId.PATTERN_GROUP_ALL) || groupId.equals(pattern.getGroupId());
		}

		public String toString() {
			return "group " + groupId;
		}
	}
}
