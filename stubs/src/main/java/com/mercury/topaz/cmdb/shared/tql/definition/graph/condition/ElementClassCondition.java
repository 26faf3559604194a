// Stand-in for the outside CMDB API: the class a pattern element must have (with or without its subclasses).
package com.mercury.topaz.cmdb.shared.tql.definition.graph.condition;

import java.io.Serializable;

public interface ElementClassCondition extends Serializable {
	String getClassName();

	boolean isDerived();
}
