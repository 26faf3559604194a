package dortanor.common.utils.cache;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Cache of fixed capacity that drops its least recently used entry to make room for a new one.
 * Both addElement and getElement count as a use. The slots are chained from the most to the least
 * recently used one through _next/_prev (slot indexes, -1 ends the chain).
 */
public class CacheLRU extends GenericCache
{
    private int _next[];
    private int _prev[];
    private int _head = -1;   // most recently used slot
    private int _tail = -1;   // least recently used slot

    private int _free[];      // unused slots, used as a stack
    private int _numFree;

    public CacheLRU()
    {
        this(DEFAULT_CAPACITY);
    }

    public CacheLRU(int capacity)
    {
        super(capacity);
        // These arrays are indexed by slot. The code treats entry._index as the slot that entry
        // occupies in _cache.
        _next = new int[capacity];
        _prev = new int[capacity];
        _free = new int[capacity];
        // Slot 0 is handed out first.
        for (int i = 0; i < capacity; i++)
            _free[i] = capacity - 1 - i;
        _numFree = capacity;
    }

    /**
     * Stores val under key. An existing key gets the new value; when the cache is full, the least
     * recently used entry is dropped first.
     */
    public synchronized void addElement(Object key, Object val)
    {
        GenericCacheEntry entry = (GenericCacheEntry) _table.get(key);
        // An existing key keeps its slot. The count is unchanged and nothing is evicted.
        if (entry != null) {
            entry._value = val;
            moveToHead(entry._index);
            return;
        }
        // With zero capacity nothing is stored. Without this check, _tail would be -1 and
        // _cache[-1] would be indexed.
        if (_cache.length == 0)
            return;

        int slot;
        if (_numFree > 0) {
            slot = _free[--_numFree];
            // The count grows only when a free slot is taken; an eviction reuses a slot and leaves
            // the count unchanged.
            _numEntries++;
        } else {
            slot = _tail;
            unlink(slot);
            // The old key must leave the table before entry._key is overwritten below, or it would
            // still map to the reused entry.
            _table.remove(_cache[slot]._key);
            if (cat.isDebugEnabled())
                cat.debug("removing least recently used object from cache : " + _cache[slot]);
        }
        entry = _cache[slot];
        entry._key = key;
        entry._value = val;
        _table.put(key, entry);
        linkAtHead(slot);
    }

    /**
     * Returns the value stored under key (null if none) and marks it as the most recently used.
     */
    public synchronized Object getElement(Object key)
    {
        GenericCacheEntry entry = (GenericCacheEntry) _table.get(key);
        if (entry == null)
            return null;
        moveToHead(entry._index);
        return entry._value;
    }

    /**
     * Removes the entry of key and frees its slot; returns the removed entry, or null if the key
     * was absent.
     */
    public synchronized Object delKey(Object key)
    {
        GenericCacheEntry entry = (GenericCacheEntry) _table.remove(key);
        if (entry != null) {
            if (cat.isInfoEnabled())
                cat.info("removing from cache object by key : " + entry);
            unlink(entry._index);
            entry._key = null;
            entry._value = null;
            // A freed slot is reused by the next add before any eviction happens.
            _free[_numFree++] = entry._index;
            _numEntries--;
        }
        return entry;
    }

    /**
     * Removes every entry whose value equals val and returns how many were removed.
     */
    public synchronized int delValue(Object val)
    {
        // Keys are collected first and deleted afterward, so the table does not change while
        // keys() is being enumerated.
        Vector keysToDel = new Vector();
        for (Enumeration e = keys(); e.hasMoreElements();) {
            Object key = e.nextElement();
            Object value = ((GenericCacheEntry) _table.get(key))._value;
            // The stored value's equals is used, so a null val matches nothing, while a null
            // stored value throws.
            if (value.equals(val))
                keysToDel.add(key);
        }
        for (int i = 0; i < keysToDel.size(); i++)
            delKey(keysToDel.get(i));
        return keysToDel.size();
    }

    private void moveToHead(int slot)
    {
        // The head is already the most recent, so it is left in place.
        if (slot != _head) {
            unlink(slot);
            linkAtHead(slot);
        }
    }

    private void linkAtHead(int slot)
    {
        // The slot must already be unlinked.
        _prev[slot] = -1;
        _next[slot] = _head;
        if (_head != -1)
            _prev[_head] = slot;
        _head = slot;
        // The first entry linked becomes both head and tail.
        if (_tail == -1)
            _tail = slot;
    }

    private void unlink(int slot)
    {
        int prev = _prev[slot];
        int next = _next[slot];
        if (prev != -1)
            _next[prev] = next;
        else
            _head = next;
        if (next != -1)
            _prev[next] = prev;
        else
            _tail = prev;
        // The freed or moved slot is left with no stale links.
        _prev[slot] = -1;
        _next[slot] = -1;
    }
}
