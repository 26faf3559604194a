// Stand-in for the outside CMDB API: a set of pattern element numbers.
package com.mercury.topaz.cmdb.shared.tql.definition.id;

import java.io.Serializable;
import java.util.Iterator;

public interface PatternElementNumbers extends Serializable {
	void addElementId(PatternElementNumber number);

	Iterator getElementIdsIterator();

	boolean contains(PatternElementNumber number);
}
