/*
 * Listener record whose listener can also be fetched already typed as the fine-grained listener
 * interface.
 */
package dortanor.framework.shared.notification.service.listener;

import dortanor.framework.shared.change.CmdbChangeListenerFineGrained;

public interface ListenerDataFineGrained extends ListenerData {
    CmdbChangeListenerFineGrained getFineGrainedListener();
}
