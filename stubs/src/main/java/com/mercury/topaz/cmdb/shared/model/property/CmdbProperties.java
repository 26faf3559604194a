// Stand-in for the outside CMDB API: the properties of a configuration item or link, one per key, in the order added.
package com.mercury.topaz.cmdb.shared.model.property;

import com.mercury.topaz.cmdb.shared.util.iterator.ReadOnlyIterator;

import java.io.Serializable;

public interface CmdbProperties extends Serializable {

	/** adds the property, replacing one of the same key */
	void add(CmdbProperty property);

	CmdbProperty getProperty(String key);

	boolean contains(String key);

	/** removes the property of that key, if any */
	void remove(String key);

	ReadOnlyIterator getPropertiesIterator();

	int size();
}
