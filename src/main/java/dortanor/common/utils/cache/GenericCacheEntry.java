/*
 * One cache slot: its fixed array position plus the key and value placed there, both null until
 * filled.
 */
package dortanor.common.utils.cache;

import java.io.Serializable;

final class GenericCacheEntry implements Serializable
{
    int  _index;
    Object _value;
    Object _key;
    
    GenericCacheEntry(int i)
    {        
		_index      = i;
		_value      = null;
		_key = null;
    }
    
    public String toString() {    	
		String result = "_index:" + _index + "   , _value:" + _value + "   , _key:" + _key;
		   return result;
    }

}
