/*
 * Registry contract for listener records. Records are added per granularity, looked up or removed
 * by listener ID, and listed per subsystem so coarse-grained and fine-grained listeners can be
 * served separately.
 */
package dortanor.framework.shared.notification.service.listener;

import dortanor.framework.shared.base.MamConstants;
import dortanor.framework.shared.change.id.ChangeListenerID;

import java.util.Collection;
import java.util.List;

public interface ListenersContainer {
    Collection getAllListenersData();

    ListenerData getListenerDataById(ChangeListenerID changeListenerID);

    List getCorseGrainedListeners(MamConstants.Subsystem subsystem);

    List getFineGrainedListeners(MamConstants.Subsystem subsystem);

    void addListenerData(ListenerDataCorseGrained listenerDataCorseGrained);

    void addListenerData(ListenerDataFineGrained listenerDataFineGrained);

    ListenerData removeListener(ChangeListenerID changeListenerID);
}
