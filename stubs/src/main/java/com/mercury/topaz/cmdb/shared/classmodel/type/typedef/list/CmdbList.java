// Stand-in for the outside CMDB API: a list type definition: the allowed values of a simple type.
package com.mercury.topaz.cmdb.shared.classmodel.type.typedef.list;

import com.mercury.topaz.cmdb.shared.classmodel.type.simple.CmdbSimpleType;
import com.mercury.topaz.cmdb.shared.classmodel.type.typedef.CmdbTypeDef;
import com.mercury.topaz.cmdb.shared.util.iterator.ReadOnlyIterator;

public interface CmdbList extends CmdbTypeDef {

	CmdbSimpleType getType();

	/** iterates over CmdbListEntry in declaration order */
	ReadOnlyIterator getValuesIterator();
}
