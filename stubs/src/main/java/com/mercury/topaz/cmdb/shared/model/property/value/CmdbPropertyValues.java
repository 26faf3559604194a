// Stand-in for the outside CMDB API: the values of a list property, in the order added.
package com.mercury.topaz.cmdb.shared.model.property.value;

import com.mercury.topaz.cmdb.shared.classmodel.type.CmdbType;
import com.mercury.topaz.cmdb.shared.util.iterator.ReadOnlyIterator;

import java.io.Serializable;

public interface CmdbPropertyValues extends Serializable {

	/** the list type of the values, null when the class model has none for them */
	CmdbType getType();

	ReadOnlyIterator valuesIterator();

	int size();

	boolean isEmpty();
}
