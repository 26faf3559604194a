// Stand-in for the outside CMDB API: what a TQL listener is told when a live pattern's result changed.
package com.mercury.topaz.cmdb.shared.tql.change;

import com.mercury.topaz.cmdb.shared.tql.definition.Pattern;
import com.mercury.topaz.cmdb.shared.tql.definition.id.CmdbPatternID;
import com.mercury.topaz.cmdb.shared.tql.result.TqlResultMap;
import com.mercury.topaz.cmdb.shared.tql.result.version.CmdbVersion;

import java.io.Serializable;

public interface TqlNotificationData extends Serializable {
	CmdbPatternID getPatternId();

	Pattern getPattern();

	/** The added, removed or updated objects and links, laid out by the pattern's layout. */
	TqlResultMap getChanges();

	CmdbVersion getVersion();
}
