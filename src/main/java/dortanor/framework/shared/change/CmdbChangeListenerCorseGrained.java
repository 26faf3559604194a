package dortanor.framework.shared.change;

/**
 * Define a coarse-grained listener.
 */
public interface CmdbChangeListenerCorseGrained extends CmdbChangeListener {
	
	/**
	 * This method will be called after all changes will be published to the queue.
	 * 
	 * @param cmdbChanges
	 * 		all the changes from the last notification.
	 */
    public void onChanges(CmdbChanges cmdbChanges);
}
