// Stand-in for the outside CMDB API: picks stored TQL patterns.
package com.mercury.topaz.cmdb.shared.tql.definition;

import java.io.Serializable;

public interface PatternSelector extends Serializable {
	boolean select(Pattern pattern);
}
