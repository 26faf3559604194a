// Stand-in for the outside CMDB API: a class name within a name space.
package com.mercury.topaz.cmdb.shared.common.qualifiedname;

import java.io.Serializable;

public interface CmdbQualifiedName extends Serializable {

	String getNameSpace();

	String getName();
}
