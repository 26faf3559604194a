// Stand-in for the outside CMDB API: creates pattern group ids from their numbers.
package com.mercury.topaz.cmdb.shared.tql.definition.group.impl;

import com.mercury.topaz.cmdb.shared.tql.definition.group.PatternGroupId;

public class PatternGroupFactory {
	public static PatternGroupId creteGroupId(int id) {
		return new GroupId(id);
	}

	private static class GroupId implements PatternGroupId {
		private final int id;

		GroupId(int id) {
			this.id = id;
		}

		public int getId() {
			return id;
		}

		public boolean equals(Object o) {
			return o instanceof PatternGroupId && ((PatternGroupId) o).getId() == id;
		}

		public int hashCode() {
			return id;
		}

		public String toString() {
			return String.valueOf(id);
		}
	}
}
