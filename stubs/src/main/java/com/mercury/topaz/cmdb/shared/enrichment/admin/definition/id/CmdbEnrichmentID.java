// Stand-in for the outside CMDB API: the id of an enrichment definition, made from its name.
package com.mercury.topaz.cmdb.shared.enrichment.admin.definition.id;

import java.io.Serializable;

public interface CmdbEnrichmentID extends Serializable {

	String getName();

	class Factory {

		public static CmdbEnrichmentID createEnrichmentID(String name) {
			return new CmdbEnrichmentIDImpl(name);
		}

		private static class CmdbEnrichmentIDImpl implements CmdbEnrichmentID {

			private static final long serialVersionUID = 1L;

			private final String _name;

			CmdbEnrichmentIDImpl(String name) {
				_name = name;
			}

			public String getName() {
				return _name;
			}

			public boolean equals(Object o) {
				return o instanceof CmdbEnrichmentID && _name.equals(((CmdbEnrichmentID) o).getName());
			}

			public int hashCode() {
				return _name.hashCode();
			}

			public String toString() {
				return _name;
			}
		}
	}
}
