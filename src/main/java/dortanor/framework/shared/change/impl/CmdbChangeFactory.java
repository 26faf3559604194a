package dortanor.framework.shared.change.impl;

import dortanor.framework.shared.change.CmdbChange;
import dortanor.framework.shared.change.CmdbChanges;

/**
 * Creates changes queues.
 */
public class CmdbChangeFactory {

    /**
     * Private: the class has only static methods.
     */
    private CmdbChangeFactory() {}

    /**
     * Creates a changes queue holding the given change alone.
     */
    public static CmdbChanges createCmdbChangesForOneChange(CmdbChange change) {
        CmdbChanges changes = new CmdbChangesImpl();
        // The change is added as given; a null change is not refused here.
        changes.add(change);
        return changes;
    }
}
