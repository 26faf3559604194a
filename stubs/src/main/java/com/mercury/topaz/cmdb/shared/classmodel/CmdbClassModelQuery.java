// Stand-in for the outside CMDB API: look-up of the classes of a class model by name.
package com.mercury.topaz.cmdb.shared.classmodel;

import com.mercury.topaz.cmdb.shared.classmodel.cmdbclass.CmdbClass;

public interface CmdbClassModelQuery {

	/** the class of that name, null when the model has none */
	CmdbClass getClass(String className);
}
