// Stand-in for the outside CMDB API: filters that let through the result changes of the patterns of one group.
package com.mercury.topaz.cmdb.shared.tql.change.filter.impl;

import com.mercury.topaz.cmdb.shared.change.CmdbChanges;
import com.mercury.topaz.cmdb.shared.notification.filter.CmdbNotificationFilter;
import com.mercury.topaz.cmdb.shared.tql.change.impl.TqlResultChange;
import com.mercury.topaz.cmdb.shared.tql.definition.group.PatternGroupId;
import com.mercury.topaz.cmdb.shared.util.iterator.ReadOnlyIterator;

public class TqlNotificationFilterFactory {
	/** Lets through result changes of patterns of the group (every pattern for the all group). */
	public static CmdbNotificationFilter createFilter(final PatternGroupId groupId) {
		return new CmdbNotificationFilter() {
			public boolean match(CmdbChanges changes) {
				for (ReadOnlyIterator it = changes.getChangesIterator(); it.hasNext();) {
					Object change = it.next();
					if (change instanceof TqlResultChange && (PatternGroupId.PATTERN_GROUP_ALL.equals(groupId)
							|| groupId.equals(((TqlResultChange) change).getPattern().getGroupId()))) {
						return true;
					}
				}
				return false;
			}

			public String toString() {
				return "TQL results of group " + groupId;
			}
		};
	}
}
