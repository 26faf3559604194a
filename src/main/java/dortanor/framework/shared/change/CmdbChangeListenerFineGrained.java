package dortanor.framework.shared.change;

/**
 * Define a fine-grained listener.
 */
public interface CmdbChangeListenerFineGrained extends CmdbChangeListener {

	/**
     * Starts the publish transaction.
     */
    public void onStartDeployment();

    /**
     * Finishes the publish transaction.
     */
    public void onFinishDeployment();
}
