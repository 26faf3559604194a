// Stand-in for the outside CMDB API: the qualifiers of a class.
package com.mercury.topaz.cmdb.shared.classmodel.cmdbclass.qualifier;

import com.mercury.topaz.cmdb.shared.util.iterator.ReadOnlyIterator;

import java.io.Serializable;

public interface CmdbClassQualifiers extends Serializable {

	/** iterates over CmdbClassQualifier */
	ReadOnlyIterator getIterator();

	boolean hasQualifier(String qualifierName);

	boolean contains(String qualifierName);
}
