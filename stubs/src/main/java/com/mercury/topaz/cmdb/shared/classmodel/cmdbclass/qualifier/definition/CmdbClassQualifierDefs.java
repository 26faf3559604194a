// Stand-in for the outside CMDB API: the well-known class qualifiers, looked up by name.
package com.mercury.topaz.cmdb.shared.classmodel.cmdbclass.qualifier.definition;

import com.mercury.topaz.cmdb.shared.classmodel.cmdbclass.qualifier.CmdbClassQualifier;
import com.mercury.topaz.cmdb.shared.classmodel.impl.ClassModelElements;

public final class CmdbClassQualifierDefs {

	/** a class that has no instances of its own, only of its subclasses */
	public static final CmdbClassQualifier ABSTRACT_CLASS = ClassModelElements.classQualifier("ABSTRACT_CLASS");

	private CmdbClassQualifierDefs() {
	}
}
