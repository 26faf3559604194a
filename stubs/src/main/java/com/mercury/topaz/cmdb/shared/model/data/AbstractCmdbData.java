// Stand-in for the outside CMDB API: the class and properties of a configuration item or link.
package com.mercury.topaz.cmdb.shared.model.data;

import com.mercury.topaz.cmdb.shared.model.property.CmdbProperties;
import com.mercury.topaz.cmdb.shared.model.property.CmdbProperty;
import com.mercury.topaz.cmdb.shared.model.property.impl.CmdbPropertyFactory;
import com.mercury.topaz.cmdb.shared.util.iterator.ReadOnlyIterator;

public abstract class AbstractCmdbData implements CmdbData {

	private final String _type;
	private final CmdbProperties _properties;

	protected AbstractCmdbData(String type, CmdbProperties properties) {
		_type = type;
		_properties = properties == null ? CmdbPropertyFactory.createProperties() : properties;
	}

	public String getType() {
		return _type;
	}

	public CmdbProperty getProperty(String key) {
		return _properties.getProperty(key);
	}

	public ReadOnlyIterator getPropertiesIterator() {
		return _properties.getPropertiesIterator();
	}

	public CmdbProperties getProperties() {
		return _properties;
	}

	public abstract Object getID();

	/** equal when the ids are */
	public boolean equals(Object o) {
		return o instanceof AbstractCmdbData && getID().equals(((AbstractCmdbData) o).getID());
	}

	public int hashCode() {
		return getID().hashCode();
	}
}
