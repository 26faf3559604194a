// Stand-in for the outside CMDB API: a logical expression of property conditions on a pattern element.
package com.mercury.topaz.cmdb.shared.tql.definition.graph.condition;

import java.io.Serializable;
import java.util.Iterator;

public interface ElementPropertiesCondition extends Serializable {
	/** The property conditions of the expression, in order. */
	Iterator getIterator();
}
