package dortanor.framework.shared.change;

/**
 * Gives access to the changes gathered since the last commit and lets the caller discard them.
 */
public interface CmdbChangeHandler {

    /**
     * Gets the change queue from the session which contains changes since
     * the last commit
     * @return The change queue from the CMT
     */
    public CmdbChanges getChanges();

    /**
     * Removes all the changes from the session changes queue.
     */
    public void clearChanges();

}
