package dortanor.common.utils.cache.immutablecache;

/**
    This interface can be used for defining objects that can
		be cached using the ImmutableBeanFactory.  Note that
		this interface has no methods.  Any object that implements
		this interface must define its own equals() and hashCode()
		methods so that the ImmutableBeanFactory.obtainObject() method will work
		correctly.  The equals() method must compare all the member
		variables and return true if they are all equal.  The
		hashcode() method must hash on all of the member variables
		of the object.
*/

public interface CacheBean {}
