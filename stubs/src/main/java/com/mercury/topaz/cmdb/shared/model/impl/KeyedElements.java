// Stand-in for the outside CMDB API: elements kept by key in the order added (base of the model collections).
package com.mercury.topaz.cmdb.shared.model.impl;

import com.mercury.topaz.cmdb.shared.util.iterator.ReadOnlyIterator;
import com.mercury.topaz.cmdb.shared.util.iterator.ReadOnlyIteratorFactory;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class KeyedElements<K, V> implements Serializable {

	private final Map<K, V> _elements = new LinkedHashMap<>();

	protected void put(K key, V element) {
		_elements.put(key, element);
	}

	protected V get(K key) {
		return _elements.get(key);
	}

	protected boolean has(K key) {
		return _elements.containsKey(key);
	}

	protected ReadOnlyIterator iterator() {
		return ReadOnlyIteratorFactory.create(_elements.values());
	}

	public int size() {
		return _elements.size();
	}

	public boolean isEmpty() {
		return _elements.isEmpty();
	}

	public boolean equals(Object o) {
		return o != null && o.getClass() == getClass() && ((KeyedElements<?, ?>) o)._elements.equals(_elements);
	}

	public int hashCode() {
		return _elements.hashCode();
	}

	public String toString() {
		return _elements.values().toString();
	}
}
