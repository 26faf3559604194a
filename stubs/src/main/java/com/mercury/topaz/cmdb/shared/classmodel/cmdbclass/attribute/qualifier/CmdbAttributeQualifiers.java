// Stand-in for the outside CMDB API: the qualifiers of an attribute.
package com.mercury.topaz.cmdb.shared.classmodel.cmdbclass.attribute.qualifier;

import com.mercury.topaz.cmdb.shared.util.iterator.ReadOnlyIterator;

import java.io.Serializable;

public interface CmdbAttributeQualifiers extends Serializable {

	/** iterates over CmdbAttributeQualifier */
	ReadOnlyIterator getIterator();

	boolean containsQualifier(String qualifierName);

	/** true when a qualifier of the same name is present */
	boolean contains(CmdbAttributeQualifier qualifier);
}
