// Stand-in for the outside CMDB API: the versions a TQL result was computed at (of the pattern definition and of the result).
package com.mercury.topaz.cmdb.shared.tql.result.version;

import java.io.Serializable;

public interface CmdbVersion extends Serializable {
	Version getPatternVersion();

	Version getResultVersion();

	/** One version number. */
	interface Version extends Serializable {
		long getVersionNumber();
	}
}
