// Stand-in for the outside CMDB API: the type definitions of a class model, found by name.
package com.mercury.topaz.cmdb.shared.classmodel.type.typedef;

import com.mercury.topaz.cmdb.shared.util.iterator.ReadOnlyIterator;

import java.io.Serializable;

public interface CmdbTypeDefs extends Serializable {

	/** iterates over CmdbTypeDef */
	ReadOnlyIterator getIterator();

	CmdbTypeDef getCmdbTypeDefByName(String name);

	/** true when a type definition of the same name is present */
	boolean contains(CmdbTypeDef typeDef);
}
