/*
 * Keeps one shared instance per equal Cacheble: obtainObject returns the cached equal object while
 * it is still reachable, otherwise prepares the argument with doInternalCache and caches it.
 */
package dortanor.framework.server.utils.cache;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

public class SynchronizedCache {

	private WeakHashMap _objectCache;

	protected SynchronizedCache() {
		setObjectCache(new WeakHashMap());
	}

	private WeakHashMap getObjectCache() {
		return _objectCache;
	}
	
	private void setObjectCache(WeakHashMap objectCache) {
		_objectCache = objectCache;
	}

	
	public synchronized Cacheble obtainObject(Cacheble cacheble) {
		WeakReference ref = ((WeakReference) getObjectCache().get(cacheble));
		Cacheble cached = null;
		if(ref != null)
			cached = (Cacheble)ref.get();
		
		if(cached == null){
    		cacheble.doInternalCache();
    		// The value is a WeakReference so the entry does not strongly hold its own key and can
    		// still be cleared.
    		getObjectCache().put(cacheble, new WeakReference(cacheble));
			cached = cacheble;
		}
		return cached;
	}
    
	
	public synchronized int getSize() {
		 return getObjectCache().size();
	}
	
	
}
