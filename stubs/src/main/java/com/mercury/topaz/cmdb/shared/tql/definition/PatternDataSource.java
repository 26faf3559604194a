// Stand-in for the outside CMDB API: what a pattern is evaluated over: the whole CMDB, or the result of another pattern.
package com.mercury.topaz.cmdb.shared.tql.definition;

import com.mercury.topaz.cmdb.shared.tql.definition.id.CmdbPatternID;

import java.io.Serializable;

public interface PatternDataSource extends Serializable {
	/** Null for the whole CMDB. */
	CmdbPatternID getPatternId();

	void setPatternId(CmdbPatternID patternId);
}
