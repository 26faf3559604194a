// Stand-in for the outside CMDB API: an enum type definition: integer keys with values.
package com.mercury.topaz.cmdb.shared.classmodel.type.typedef.enum_;

import com.mercury.topaz.cmdb.shared.classmodel.type.typedef.CmdbTypeDef;
import com.mercury.topaz.cmdb.shared.util.iterator.ReadOnlyIterator;

public interface CmdbEnum extends CmdbTypeDef {

	/** iterates over CmdbEnumEntry in key order */
	ReadOnlyIterator getEnumerators();

	int getSize();
}
