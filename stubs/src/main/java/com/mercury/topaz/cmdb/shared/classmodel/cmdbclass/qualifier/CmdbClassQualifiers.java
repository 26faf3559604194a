// Stand-in for the outside CMDB API: the qualifiers of a class.
package com.mercury.topaz.cmdb.shared.classmodel.cmdbclass.qualifier;

import java.io.Serializable;

public interface CmdbClassQualifiers extends Serializable {

	boolean hasQualifier(String qualifierName);

	boolean contains(String qualifierName);
}
