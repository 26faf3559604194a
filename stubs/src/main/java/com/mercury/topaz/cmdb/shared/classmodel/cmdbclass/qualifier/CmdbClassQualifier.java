// Stand-in for the outside CMDB API: a qualifier of a class (a marker such as ABSTRACT_CLASS).
package com.mercury.topaz.cmdb.shared.classmodel.cmdbclass.qualifier;

import java.io.Serializable;

public interface CmdbClassQualifier extends Serializable {

	String getName();
}
