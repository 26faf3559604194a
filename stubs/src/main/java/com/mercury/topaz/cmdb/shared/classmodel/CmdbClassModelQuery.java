// Stand-in for the outside CMDB API: look-up of the classes of a class model by name.
package com.mercury.topaz.cmdb.shared.classmodel;

import com.mercury.topaz.cmdb.shared.classmodel.cmdbclass.CmdbClass;
import com.mercury.topaz.cmdb.shared.common.qualifiedname.CmdbQualifiedName;

public interface CmdbClassModelQuery {

	/** the class of that name, null when the model has none */
	CmdbClass getClass(String className);

	/** the class of that qualified name (the stand-in has one name space: the name decides) */
	CmdbClass getClass(CmdbQualifiedName className);
}
