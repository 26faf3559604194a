// Stand-in for the outside CMDB API: a property value.
package com.mercury.topaz.cmdb.shared.model.property.impl;

import com.mercury.topaz.cmdb.shared.classmodel.type.CmdbType;
import com.mercury.topaz.cmdb.shared.model.property.CmdbProperty;
import com.mercury.topaz.cmdb.shared.model.property.value.CmdbPropertyValues;

import java.util.Arrays;
import java.util.Objects;

class CmdbPropertyImpl implements CmdbProperty {

	private final String _key;
	private final CmdbType _type;
	private final Object _value;

	CmdbPropertyImpl(String key, CmdbType type, Object value) {
		_key = key;
		_type = type;
		_value = value;
	}

	public String getKey() {
		return _key;
	}

	public CmdbType getType() {
		return _type;
	}

	public Object getValue() {
		return _value;
	}

	public boolean isValueEmpty() {
		return _value == null || (_value instanceof CmdbPropertyValues && ((CmdbPropertyValues) _value).isEmpty());
	}

	public boolean equals(Object o) {
		if (!(o instanceof CmdbProperty)) {
			return false;
		}
		CmdbProperty that = (CmdbProperty) o;
		if (!_key.equals(that.getKey())) {
			return false;
		}
		if (_value instanceof byte[] && that.getValue() instanceof byte[]) {
			return Arrays.equals((byte[]) _value, (byte[]) that.getValue());
		}
		return Objects.equals(_value, that.getValue());
	}

	public int hashCode() {
		return _key.hashCode();
	}

	public String toString() {
		return _key + "=" + (_value instanceof byte[] ? ((byte[]) _value).length + " bytes" : String.valueOf(_value));
	}
}
