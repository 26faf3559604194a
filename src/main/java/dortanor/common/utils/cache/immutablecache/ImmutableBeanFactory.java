package dortanor.common.utils.cache.immutablecache;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/**

    Objects that are designed to be immutable can either be
		passed around between objects or cached.  This factory caches
		objects that implement the CacheBean interface.  A normal WeakHashMap
		is used to actually cache objects.  This is generally done in
		object hierarchies that are short-lived when you want to cut
		down on the number of duplicates.  For example, if you define an
		immutable Row object and a ResultSet object that contains an
		array of these, using the ImmutableBeanFactory when configuring
		the ResultSet ensures that the ResultSet object for a 
		datasource will only have one copy of each Row object.
		If a user accesses ResultSet "A" and "B" and both of these
		ResultSet objects contain the same data, the Row objects would 
		only exist once and then be used by all the ResultSet objects
		that contain it.
*/

public class ImmutableBeanFactory {

	/** WeakHashMap holding the cached objects, each mapped to a
			WeakReference to itself.
	*/
	
	protected WeakHashMap _objectCache;
	
	/**  Protected constructor
	*/

	protected ImmutableBeanFactory() {
		// A WeakHashMap drops an entry once its key is no longer strongly reachable elsewhere.
		this.setObjectCache(new WeakHashMap());
	}	

	/**  Protected constructor
	@param initialSize Initial size of the cache
	*/

	protected ImmutableBeanFactory (int initialSize) {
		// initialSize is only the starting table size; the map still grows as needed.
		this.setObjectCache (new WeakHashMap(initialSize));
	}


	/** Private method to return the cached WeakHashMap object.
	@return WeakHashMap containing cached objects
	*/

	private WeakHashMap getObjectCache () {
		return _objectCache;
	}

	private void setObjectCache (WeakHashMap map) {
		_objectCache = map;
	}

	/** Method to obtain a cached version of an object.  The object
			in the cache that the weak references points to is
			checked with the equals() method.  If the equals() checks
			out, then the object pointed to in the cache is returned.
			If no previous object exists in the cache, then the one
			passed in is added and returned.
	@param opu Object passed in that will be evaluated.
	@return Cached version of the same object passed in.
	*/

	public synchronized CacheBean obtainObject (CacheBean opu) {

		/* Get the WeakReference, if one exists.  Take this
				reference and the object that is contained in it
				and compare the two objects.  Do not use the equals
				method on the object passed in because then a NULL
				can be sent into the obtainObject method.
		*/

		CacheBean existingObject = null;

		// The lookup uses the hashCode and equals of the bean, so two distinct but equal beans
		// find the same entry.
		WeakReference wr = (WeakReference)getObjectCache().get (opu);

		// The value is held through a WeakReference; a strong value would keep its own key
		// reachable, and the entry would never be dropped.
		if (wr != null) {

			/* Get the object out of the weak reference.  It may
					be null at this point.  It may have gone
					out of scope but not yet been garbage collected.
					If it's null, then it really has gone away and
					the object that was passed in should be used
					instead.
			*/

			existingObject = (CacheBean)wr.get();
		}

		// Covers both a first sighting and an entry whose referent is already cleared.
		if (existingObject == null) {

			// Object should be stored.
			getObjectCache().put (opu, new WeakReference(opu));
			// The passed-in bean becomes the canonical copy returned to later callers.
			existingObject = opu;
		}

		return existingObject;
	}

	/** Method to return the size of the cache.  Note that a certain
			amount of the objects may have been garbage collected, but
			the actual objects pointed to will still be in the cache
			and have their corresponding WeakReference objects as well.
	@return Size of the cache, including possibly numerous dangling WeakReference objects.
	*/

	public int getSize () {
		// The count can include entries whose referent is cleared but not yet purged from the map.
		return getObjectCache().size();
	}

}
