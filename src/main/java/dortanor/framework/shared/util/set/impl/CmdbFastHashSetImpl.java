package dortanor.framework.shared.util.set.impl;

import dortanor.framework.shared.util.set.CmdbHashSet;

import java.io.Serializable;
import java.util.AbstractSet;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Fast set: a hash map from each element to itself, so the stored element equal to a given one is
 * found in one lookup. Costs a map entry per element.
 */
class CmdbFastHashSetImpl extends AbstractSet implements CmdbHashSet, Serializable {

	private HashMap _map;

	public CmdbFastHashSetImpl() {
		_map = new HashMap();
	}

	public CmdbFastHashSetImpl(int initialCapacity, float loadFactor) {
		_map = new HashMap(initialCapacity, loadFactor);
	}

	/**
	 * Returns the stored element equal to e, which may be another instance than e; null when there
	 * is none.
	 */
	public Object get(Object e) {
		return _map.get(e);
	}

	public boolean add(Object o) {
		// Checked first, so an equal element already stored is kept and not replaced by o.
		if (_map.containsKey(o)) {
			return false;
		}
		_map.put(o, o);
		return true;
	}

	public boolean contains(Object o) {
		return _map.containsKey(o);
	}

	public boolean remove(Object o) {
		if (!_map.containsKey(o)) {
			return false;
		}
		_map.remove(o);
		return true;
	}

	public void clear() {
		_map.clear();
	}

	public int size() {
		return _map.size();
	}

	public Iterator iterator() {
		// Removing through this iterator removes the element from the map too.
		return _map.keySet().iterator();
	}
}
