package dortanor.framework.server.utils.cache;

/**
 * Objects placed in SynchronizedCache must implement this.
 */
public interface Cacheble {
	
		/**
		 * Called before the object is added to cache. After calling this method, 
		 * the object should be ready to operate. 
		 */
		public void doInternalCache();
		
} //end of Cacheble
