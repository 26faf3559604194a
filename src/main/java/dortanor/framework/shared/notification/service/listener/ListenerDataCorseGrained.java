/*
 * Listener record whose listener can also be fetched already typed as the coarse-grained listener
 * interface.
 */
package dortanor.framework.shared.notification.service.listener;

import dortanor.framework.shared.change.CmdbChangeListenerCorseGrained;

public interface ListenerDataCorseGrained extends ListenerData {
    CmdbChangeListenerCorseGrained getCorseGrainedListener();
}
