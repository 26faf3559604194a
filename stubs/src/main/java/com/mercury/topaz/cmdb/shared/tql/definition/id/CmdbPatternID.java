// Stand-in for the outside CMDB API: the id of a TQL pattern, which is its name.
package com.mercury.topaz.cmdb.shared.tql.definition.id;

import java.io.Serializable;

public interface CmdbPatternID extends Serializable {
	String getPatternName();
}
