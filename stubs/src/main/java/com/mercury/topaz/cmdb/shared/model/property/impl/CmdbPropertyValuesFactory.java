// Stand-in for the outside CMDB API: creates the value lists of list properties.
package com.mercury.topaz.cmdb.shared.model.property.impl;

import com.mercury.topaz.cmdb.shared.classmodel.type.CmdbType;
import com.mercury.topaz.cmdb.shared.classmodel.type.simple.CmdbSimpleTypes;
import com.mercury.topaz.cmdb.shared.model.property.value.CmdbBooleanPropertyValues;
import com.mercury.topaz.cmdb.shared.model.property.value.CmdbIntegerPropertyValues;
import com.mercury.topaz.cmdb.shared.model.property.value.CmdbPropertyValues;
import com.mercury.topaz.cmdb.shared.model.property.value.CmdbStringPropertyValues;
import com.mercury.topaz.cmdb.shared.util.iterator.ReadOnlyIterator;
import com.mercury.topaz.cmdb.shared.util.iterator.ReadOnlyIteratorFactory;

import java.util.ArrayList;
import java.util.List;

public class CmdbPropertyValuesFactory {

	public static CmdbStringPropertyValues createCmdbStringPropertyValues() {
		return new StringValues();
	}

	public static CmdbIntegerPropertyValues createCmdbIntegerPropertyValues() {
		return new IntegerValues();
	}

	public static CmdbBooleanPropertyValues createCmdbBooleanPropertyValues() {
		return new BooleanValues();
	}

	private abstract static class Values<T> implements CmdbPropertyValues {

		private final List<T> _values = new ArrayList<>();
		private final transient CmdbType _type;

		Values(CmdbType type) {
			_type = type;
		}

		public void add(T value) {
			_values.add(value);
		}

		public CmdbType getType() {
			return _type;
		}

		public ReadOnlyIterator valuesIterator() {
			return ReadOnlyIteratorFactory.create(_values);
		}

		public int size() {
			return _values.size();
		}

		public boolean isEmpty() {
			return _values.isEmpty();
		}

		public boolean equals(Object o) {
			return o != null && o.getClass() == getClass() && ((Values<?>) o)._values.equals(_values);
		}

		public int hashCode() {
			return _values.hashCode();
		}

		public String toString() {
			return _values.toString();
		}
	}

	private static class StringValues extends Values<String> implements CmdbStringPropertyValues {
		StringValues() {
			super(CmdbSimpleTypes.CmdbStringList);
		}
	}

	private static class IntegerValues extends Values<Integer> implements CmdbIntegerPropertyValues {
		IntegerValues() {
			super(CmdbSimpleTypes.CmdbIntegerList);
		}
	}

	private static class BooleanValues extends Values<Boolean> implements CmdbBooleanPropertyValues {
		BooleanValues() {
			super(null);
		}
	}
}
