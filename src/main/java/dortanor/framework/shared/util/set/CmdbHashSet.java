package dortanor.framework.shared.util.set;

import java.util.Set;

/**
 * <code>CmdbHashSet</code>  extends java.util.Set and used for holding set of objects
 * that have good spread hash code. it also allows retrieving the stored element
 * equal to a given one.
 */
public  interface CmdbHashSet extends Set{

	/**
	 * Returns the element, if any,  in this set that is equal to the specified 
	 * element or null, if no such element exists.  
	 * @param e
	 * @return the stored element equal to <code>e</code>, or <code>null</code>
	 */
	public Object get(Object e);
	
	/**
	 * Indicates weather this set implementation is fast - its items isn not wrapped by some wrapper processing.
	 * However fast data set might be memory costly
	 *
	 */
	public static class CmdbHashSetType{
		
		/** 
		 * fast set implementation type. 
		 */
		public static final CmdbHashSetType FAST_SET = new CmdbHashSetType(1,"FAST CMDB SET");
		
		/**
		 * this hash set implementation is suitable for elements that have good hash code 
		 * (evenly spread hash code range) - this hash set isn't suitable to hold elements 
		 * that have incorrect hash code implementation (too many elements with same hash code).
		 */
		public static final CmdbHashSetType FLYWEIGHT_SET = new CmdbHashSetType(1, "FLYWEIGHT CMDB SET");
		
		private int _id;
		
		private String _name;
		
		/**
		 * The constructor is private, so only the constants above exist. Callers compare against
		 * them with equals.
		 */
		private CmdbHashSetType(int id, String name){
			this._id 		= id;
			this._name		= name;
		}
		 
		/**
		 * compares this object for equality with the specified object.   
		 * @param   obj    the object to be compared for equality with this object.
		 * @return  <code>true</code> if the specified object is equal to this
		 *          <code>CmdbHashSetType</code>.
		 */
		public boolean equals(Object obj){
			// Equality needs both id and name to match. The two constants share an id, so their
			// different names are what tells them apart.
			if (this == obj){
				return true;
			}
			
			if ( !(obj instanceof CmdbHashSetType)){
				return false;
			}
			
			CmdbHashSetType cmdbHashSetType = (CmdbHashSetType)obj;
		    
			if ( _id != cmdbHashSetType._id){
		        return false;
		    }
			
			if ( !_name.equals(cmdbHashSetType._name)){
		        return false;
		    }
		    
		    return true;
		}
		
		/**
		 * {@inheritDoc}
		 */
		public int hashCode(){
			
			// This hash is consistent with equals because it mixes the same two fields, id and
			// name.
			int result = _id;
			result = 29*result + _name.hashCode();
			return result;
		}
		
		/**
		 * The name is what appears in the factory's "Not supported set type" message.
		 */
		public String toString(){
			return _name;
		}
	}
}
