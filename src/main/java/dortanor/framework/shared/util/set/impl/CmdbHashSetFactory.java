package dortanor.framework.shared.util.set.impl;

import dortanor.framework.shared.util.set.CmdbHashSet;
import dortanor.framework.shared.util.set.CmdbHashSet.CmdbHashSetType;

/**
 * <code>CmdbHashSetFactory</code>  used for producing CmdbHashSet whether it will be
 * flyweight or fast implementation.
 */
public class CmdbHashSetFactory {


	/**
     * this control the type of set created by main factory methods (backward 
     * compatible versions using default type)
     */ 
	public static final CmdbHashSetType DEFAULT_CMDB_SET_TYPE = 
								CmdbHashSetType.FLYWEIGHT_SET;
    
    
    /**
     * Constructs a new set with the default configuration of the default type
     * (which is FLYWEIGHT_SET)
     */
    public static CmdbHashSet create() {
        // Delegates so that the default type, FLYWEIGHT_SET, is chosen in one place only.
        return create(DEFAULT_CMDB_SET_TYPE);
    }
    
    /**
     * Constructs a new empty set of the default type with 
     * the given initial capacity and the given load factor. 
     *
     * @param      initialCapacity   the initial capacity of the hash map
     * @param      loadFactor        the load factor of the hash set (will be implemented if 
     * type does support it).
     */

    public static CmdbHashSet create(int initialCapacity, float loadFactor){
        return create(DEFAULT_CMDB_SET_TYPE, initialCapacity, loadFactor);
    }


    /**
     * creates new set with default configuration  of given type. 
     * 
     * @param type
     */
    public static CmdbHashSet create(CmdbHashSetType type) {

		// Comparison uses equals with the constant on the left, so a null type reaches the else
		// branch and throws IllegalArgumentException instead of NullPointerException.
		if (CmdbHashSetType.FAST_SET.equals(type)){

			return new CmdbFastHashSetImpl();
			
		}else if (CmdbHashSetType.FLYWEIGHT_SET.equals(type)){

			return new CmdbFlyweightHashSet(); 
			
		}else{
			
			// Every type other than the two constants is rejected here, including null.
			throw new IllegalArgumentException("Not supported set type: " + type);		
		}

    }
    
    /**
     * Constructs a new empty set of the given type with 
     * the given initial capacity and the given load factor. 
     *
     * @param      type hash set type
     * @param      initialCapacity   the initial capacity of the hash map.
     * @param      loadFactor        the load factor of the hash set.
     */
    public static CmdbHashSet create(CmdbHashSetType type, int initialCapacity, float loadFactor) {

		// The same dispatch as the no-argument variant. A new type must be added to both methods.
		if (CmdbHashSetType.FAST_SET.equals(type)){

			return new CmdbFastHashSetImpl(initialCapacity, loadFactor);
			
		}else if (CmdbHashSetType.FLYWEIGHT_SET.equals(type)){

			return new CmdbFlyweightHashSet(initialCapacity, loadFactor); 
			
		}else{
			
			throw new IllegalArgumentException("Not supported set type: " + type);		
		}
    }
    
}
