/*
 * Keyed cache base that stores a GenericCacheEntry per key in a Hashtable and reports size against
 * a fixed capacity. The capacity is set once by the constructor. The entry array is preallocated
 * so each slot knows its own index. Subclasses must supply addElement, which is how entries and
 * the _numEntries count get filled. Lookups return the entry's _value. Deletions work on the
 * Hashtable by key, or by scanning all keys for a matching value.
 */
package dortanor.common.utils.cache;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.log4j.Category;

public abstract class GenericCache  implements Cache, Serializable
{
    public static final int DEFAULT_CAPACITY = 20;	

    /**
     * This holds one preallocated entry per slot. Its length is the capacity returned by
     * capacity().
     */
    GenericCacheEntry _cache[];
    /**
     * size() and isFull() read this counter rather than the table size.
     */
    int _numEntries = 0;
    Hashtable _table;
    
    static Category cat = Category.getInstance((GenericCache.genericCacheClass == null ? (genericCacheClass = class$("dortanor.common.utils.cache.GenericCache")) : GenericCache.genericCacheClass).getName());


	// use only to specify your class capacity
    GenericCache(int capacity) {
    	// The Hashtable's initial size matches the slot count, so a full cache needs no early
    	// rehash.
    	_table = new Hashtable(capacity);
    	_cache = new GenericCacheEntry[capacity];	
    	// The loop counts down from capacity-1 to 0, giving each entry its own index. For a
    	// capacity of 20, slots get _index 19 down to 0. A capacity of 0 leaves both arrays empty,
    	// so isFull is true at once.
    	while(--capacity >= 0) {
    		_cache[capacity] = new GenericCacheEntry(capacity);
    	}
    }


	public abstract void addElement(Object key, Object val);


    public synchronized Object getElement(Object key)
    {
        // Hashtable rejects a null key with a NullPointerException. A missing key and a stored
        // entry whose _value is null both give null.
        Object obj = _table.get(key);
		if(obj!=null)
			return ((GenericCacheEntry)obj)._value;
		return null;
	}		
	
	public final Enumeration keys() {
    	return _table.keys();
    }      	
    
    
    public Object delKey(Object key)
    {
    	// This returns the stored GenericCacheEntry, not its _value, or null if the key was
    	// absent.
    	Object obj = _table.remove(key);
    	if(cat.isInfoEnabled())
    		cat.info("removing from cache object by key : " + obj);
    	return obj;
    }

    /**
     * This counts every key whose entry value equals val. One value stored under three keys
     * returns 3.
     */
    public int delValue(Object val) 
    {
        Enumeration enumeration = keys();
        Object obj;
        int countDel = 0;
        while(enumeration.hasMoreElements())
        {
            obj = enumeration.nextElement();
            Object value =  ((GenericCacheEntry)_table.get(obj))._value;
            if(value.equals(val))
            {
            	if(cat.isInfoEnabled())
            		cat.info("removing from cache object with value : " + ((GenericCacheEntry)_table.get(obj)));
            	_table.remove(obj);
            	countDel++;
            }
        }
        return countDel;
    }
		
    public final int size()
    {
        return _numEntries;
    }

    public final int capacity()
    {
        return _cache.length;
    }

    public final boolean isFull()
    {
        // With the default capacity of 20, the cache is full once _numEntries reaches 20.
        return _numEntries >= _cache.length;
    }
    
    public void printGenericCache() {
    	Enumeration enumeration = keys();
        Object obj;
        GenericCacheEntry value;
        while(enumeration.hasMoreElements())
        {
            obj = enumeration.nextElement();
  			value = (GenericCacheEntry)_table.get(obj);
            if(cat.isDebugEnabled())
            		cat.debug(value.toString());
        }
    }

    // generated for use of <code>Class.forName</code> by a Category
    static Class class$(String className) {
        try {
            return Class.forName(className);
        }
        catch(ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    static Class genericCacheClass;
}
