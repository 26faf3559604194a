// Stand-in for the outside CMDB API: what configuration items and links share: a class and properties.
package com.mercury.topaz.cmdb.shared.model.data;

import com.mercury.topaz.cmdb.shared.model.property.CmdbProperties;
import com.mercury.topaz.cmdb.shared.model.property.CmdbProperty;
import com.mercury.topaz.cmdb.shared.util.iterator.ReadOnlyIterator;

import java.io.Serializable;

public interface CmdbData extends Serializable {

	/** the class name */
	String getType();

	CmdbProperty getProperty(String key);

	ReadOnlyIterator getPropertiesIterator();

	CmdbProperties getProperties();
}
