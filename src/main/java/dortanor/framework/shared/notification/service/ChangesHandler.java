package dortanor.framework.shared.notification.service;

import dortanor.framework.server.base.Lifecycle;
import dortanor.framework.shared.base.MamConstants;
import dortanor.framework.shared.change.CmdbChanges;
import dortanor.framework.shared.change.id.ChangeListenerID;

import java.io.Serializable;

/**
 * Both onChanges methods take committed changes only, so callers run them after the commit
 * succeeds, never before.
 */
public interface ChangesHandler extends Serializable, Lifecycle {
    /**
     * Runs after successfully CMDB changes commit and informs those changes to
     * relevant ChangeListeners. Before distributing changes the method will
     * filter the listeners according to the subsystem.
     * 
     * @param committedChanges the successfully committed changes
     * @param subsystem The subsystem that originated committed changes.
     */
    void onChanges(CmdbChanges committedChanges, MamConstants.Subsystem subsystem);

    /**
     * Runs after successfully CMDB changes commit and informs those changes to
     * the listener with the specified listener ID.
     * 
     * @param committedChanges the successfully committed changes
     * @param listenerId the ID of the listener to inform
     */
    void onChanges(CmdbChanges committedChanges, ChangeListenerID listenerId);
}
