package dortanor.framework.shared.util.set.impl;

import dortanor.framework.shared.util.set.CmdbHashSet;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.AbstractSet;
import java.util.Arrays;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Flyweight set: the elements are kept directly in one array (open addressing with linear
 * probing), with no entry object per element. Suits elements whose hash codes spread well; many
 * equal hash codes make lookups slow. null is kept under a marker object.
 */
class CmdbFlyweightHashSet extends AbstractSet implements CmdbHashSet, Serializable {

	private static final int DEFAULT_INITIAL_CAPACITY = 16;

	private static final float DEFAULT_LOAD_FACTOR = 0.75f;

	/**
	 * Stands for null in the table, where null marks an empty slot.
	 */
	private static final Object NULL_ELEMENT = new Object();

	/**
	 * Left in the slot of a removed element, so the probe runs through it stay unbroken.
	 */
	private static final Object REMOVED = new Object();

	private transient Object[] _table;

	/**
	 * Counts elements only; removed markers are not counted.
	 */
	private transient int _size;

	/**
	 * Slots that hold an element or a removed marker.
	 */
	private transient int _used;

	private transient int _modCount;

	private float _loadFactor;

	public CmdbFlyweightHashSet() {
		this(DEFAULT_INITIAL_CAPACITY, DEFAULT_LOAD_FACTOR);
	}

	public CmdbFlyweightHashSet(int initialCapacity, float loadFactor) {
		if (initialCapacity < 0) {
			throw new IllegalArgumentException("Illegal initial capacity: " + initialCapacity);
		}
		// Kept below 1 so at least one slot stays empty; probe loops stop only at an empty slot.
		if (loadFactor <= 0 || loadFactor >= 1 || Float.isNaN(loadFactor)) {
			throw new IllegalArgumentException("Illegal load factor: " + loadFactor);
		}
		_loadFactor = loadFactor;
		_table = new Object[tableSizeFor(initialCapacity)];
	}

	/**
	 * Smallest power of two, at least 2, not below capacity, so masking with length - 1 gives an
	 * index. E.g. 10 gives 16, 0 gives 2.
	 */
	private static int tableSizeFor(int capacity) {
		int size = 2;
		while (size < capacity) {
			size <<= 1;
		}
		return size;
	}

	private static Object mask(Object o) {
		return o == null ? NULL_ELEMENT : o;
	}

	private static Object unmask(Object o) {
		return o == NULL_ELEMENT ? null : o;
	}

	private static boolean isElement(Object slot) {
		return slot != null && slot != REMOVED;
	}

	private static int indexFor(Object masked, int length) {
		int h = masked.hashCode();
		// Folds the high bits into the low ones, since only the low bits choose the slot.
		h ^= (h >>> 16);
		return h & (length - 1);
	}

	/**
	 * The slot holding an element equal to the masked one, or -1.
	 */
	private int findElement(Object masked) {
		Object[] table = _table;
		int i = indexFor(masked, table.length);
		// Stops at the first empty slot; removed markers are stepped over, so an element placed
		// past one is still found.
		while (table[i] != null) {
			if (table[i] != REMOVED && (table[i] == masked || table[i].equals(masked))) {
				return i;
			}
			i = (i + 1) & (table.length - 1);
		}
		return -1;
	}

	public Object get(Object e) {
		int i = findElement(mask(e));
		return i < 0 ? null : unmask(_table[i]);
	}

	public boolean contains(Object o) {
		return findElement(mask(o)) >= 0;
	}

	public boolean add(Object o) {
		Object masked = mask(o);
		// Looked up first, since the loop below can stop at an earlier removed slot and would
		// otherwise store a second equal element.
		if (findElement(masked) >= 0) {
			return false;
		}
		Object[] table = _table;
		int i = indexFor(masked, table.length);
		while (isElement(table[i])) {
			i = (i + 1) & (table.length - 1);
		}
		// Reusing a removed slot leaves _used unchanged.
		if (table[i] == null) {
			_used++;
		}
		table[i] = masked;
		_size++;
		_modCount++;
		// E.g. length 16, factor 0.75: rehash once 13 slots are used; the table doubles only if
		// more than 6 of them are elements.
		if (_used > _loadFactor * table.length) {
			// grows only when the elements need it; otherwise dropping the removed markers is enough
			rehash(_size > _loadFactor * table.length / 2 ? table.length * 2 : table.length);
		}
		return true;
	}

	private void rehash(int newLength) {
		Object[] old = _table;
		Object[] table = new Object[newLength];
		for (int j = 0; j < old.length; j++) {
			if (isElement(old[j])) {
				int i = indexFor(old[j], newLength);
				// The new table has no removed markers, so the first null slot is free.
				while (table[i] != null) {
					i = (i + 1) & (newLength - 1);
				}
				table[i] = old[j];
			}
		}
		_table = table;
		// No removed markers remain.
		_used = _size;
	}

	public boolean remove(Object o) {
		int i = findElement(mask(o));
		if (i < 0) {
			return false;
		}
		removeAt(i);
		return true;
	}

	private void removeAt(int i) {
		// A marker and not null, which would cut the probe run of elements placed after this slot.
		_table[i] = REMOVED;
		_size--;
		_modCount++;
	}

	public void clear() {
		// Drops the removed markers as well.
		Arrays.fill(_table, null);
		_size = 0;
		_used = 0;
		_modCount++;
	}

	public int size() {
		return _size;
	}

	public Iterator iterator() {
		return new FlyweightIterator();
	}

	private class FlyweightIterator implements Iterator {

		/**
		 * Slot of the next element, or the table length when there is none.
		 */
		private int _next = -1;

		private int _last = -1;

		private int _expectedModCount = _modCount;

		FlyweightIterator() {
			advance();
		}

		private void advance() {
			_next++;
			while (_next < _table.length && !isElement(_table[_next])) {
				_next++;
			}
		}

		public boolean hasNext() {
			return _next < _table.length;
		}

		public Object next() {
			if (_modCount != _expectedModCount) {
				throw new ConcurrentModificationException();
			}
			if (!hasNext()) {
				throw new NoSuchElementException();
			}
			_last = _next;
			advance();
			return unmask(_table[_last]);
		}

		public void remove() {
			// Allowed once per call to next.
			if (_last < 0) {
				throw new IllegalStateException();
			}
			if (_modCount != _expectedModCount) {
				throw new ConcurrentModificationException();
			}
			// Removal leaves a marker and moves nothing, so the slots ahead of _next stay as they
			// were.
			removeAt(_last);
			_last = -1;
			_expectedModCount = _modCount;
		}
	}

	/**
	 * Elements are written one by one and placed again on reading, since their hash codes may
	 * differ in another virtual machine.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		// The count goes first, so readObject can size the table before adding.
		out.writeInt(_size);
		for (Iterator it = iterator(); it.hasNext();) {
			out.writeObject(it.next());
		}
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		// Restores _loadFactor, which the table size below needs.
		in.defaultReadObject();
		int size = in.readInt();
		// E.g. 12 elements at 0.75: 12 / 0.75 + 1 = 17, so 32 slots, well under the rehash point.
		_table = new Object[tableSizeFor((int) (size / _loadFactor) + 1)];
		_size = 0;
		_used = 0;
		for (int i = 0; i < size; i++) {
			add(in.readObject());
		}
	}
}
