// Stand-in for the outside CMDB API: the number of a node or link inside a TQL pattern.
package com.mercury.topaz.cmdb.shared.tql.definition.id;

import java.io.Serializable;

public interface PatternElementNumber extends Comparable, Serializable {
	int getNumber();
}
