// Stand-in for the outside CMDB API: properties kept by key in the order added.
package com.mercury.topaz.cmdb.shared.model.property.impl;

import com.mercury.topaz.cmdb.shared.model.property.CmdbProperties;
import com.mercury.topaz.cmdb.shared.model.property.CmdbProperty;
import com.mercury.topaz.cmdb.shared.util.iterator.ReadOnlyIterator;
import com.mercury.topaz.cmdb.shared.util.iterator.ReadOnlyIteratorFactory;

import java.util.LinkedHashMap;
import java.util.Map;

class CmdbPropertiesImpl implements CmdbProperties {

	private final Map<String, CmdbProperty> _properties = new LinkedHashMap<>();

	public void add(CmdbProperty property) {
		_properties.put(property.getKey(), property);
	}

	public CmdbProperty getProperty(String key) {
		return _properties.get(key);
	}

	public boolean contains(String key) {
		return _properties.containsKey(key);
	}

	public void remove(String key) {
		_properties.remove(key);
	}

	public ReadOnlyIterator getPropertiesIterator() {
		return ReadOnlyIteratorFactory.create(_properties.values());
	}

	public int size() {
		return _properties.size();
	}

	public boolean equals(Object o) {
		return o instanceof CmdbPropertiesImpl && ((CmdbPropertiesImpl) o)._properties.equals(_properties);
	}

	public int hashCode() {
		return _properties.hashCode();
	}

	public String toString() {
		return _properties.values().toString();
	}
}
