// Stand-in for the outside CMDB API: creates pattern ids from pattern names.
package com.mercury.topaz.cmdb.shared.tql.definition.id.impl;

import com.mercury.topaz.cmdb.shared.tql.definition.id.CmdbPatternID;

public class CmdbPatternIDFactory {
	public static CmdbPatternID createObjectID(String patternName) {
		return new PatternID(patternName);
	}

	private static class PatternID implements CmdbPatternID {
		private final String name;

		PatternID(String name) {
			this.name = name;
		}

		public String getPatternName() {
			return name;
		}

		public boolean equals(Object o) {
			return o instanceof CmdbPatternID && String.valueOf(name).equals(String.valueOf(((CmdbPatternID) o).getPatternName()));
		}

		public int hashCode() {
			return String.valueOf(name).hashCode();
		}

		public String toString() {
			return name;
		}
	}
}
