// Stand-in for the outside CMDB API: the attributes of a class, in declaration order, found by name.
package com.mercury.topaz.cmdb.shared.classmodel.cmdbclass.attribute;

import com.mercury.topaz.cmdb.shared.util.iterator.ReadOnlyIterator;

import java.io.Serializable;

public interface CmdbAttributes extends Serializable {

	/** iterates over CmdbAttribute */
	ReadOnlyIterator getIterator();

	CmdbAttribute getAttributeByName(String name);

	boolean hasAttribute(String name);

	/** true when an attribute of the same name is present */
	boolean contains(CmdbAttribute attribute);

	int getSize();
}
