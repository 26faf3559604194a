/*
 * Keeps registered listener records in three hash maps: one maps listener ID to record for every
 * record, and one per granularity maps subsystem to a list of records. Adding a record checks the
 * ID map for a duplicate, then appends to the subsystem list and indexes the record by ID.
 * Removing strips the ID from every subsystem list and then from the ID map. Subsystem lookups
 * create and keep an empty list when none exists, so reads can grow the maps.
 */
package dortanor.framework.shared.notification.service.listener.impl;

import dortanor.framework.shared.base.MamConstants;
import dortanor.framework.shared.change.id.ChangeListenerID;
import dortanor.framework.shared.notification.exception.NotificationRuntimeException;
import dortanor.framework.shared.notification.service.listener.ListenerData;
import dortanor.framework.shared.notification.service.listener.ListenerDataCorseGrained;
import dortanor.framework.shared.notification.service.listener.ListenerDataFineGrained;
import dortanor.framework.shared.notification.service.listener.ListenersContainer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class ListenersContainerImpl implements ListenersContainer {
    /**
     * Maps each subsystem to its mutable list of fine-grained records; these lists are handed to
     * callers directly.
     */
    private Map _listenerDataFineGrainedMap;
    /**
     * Same layout as the fine-grained map, used for coarse-grained records.
     */
    private Map _listenerDataCorseGrainedMap;
    /**
     * Maps listener ID to record across both granularities and decides duplicate checks and ID
     * lookups.
     */
    private Map _listenerDataMap;

    /**
     * The maps are created up front, so no getter can ever return null.
     */
    ListenersContainerImpl() {
        setListenerDataCorseGrainedMap(new HashMap(10));
        setListenerDataFineGrainedMap(new HashMap(10));
        setListenerDataMap(new HashMap(10));
    }

    /**
     * Returns the live internal list, so changes a caller makes alter the registry. An unknown
     * subsystem yields a new empty list that stays registered.
     */
    public List getFineGrainedListeners(MamConstants.Subsystem subsystem) {
        return obtainListOfListenerData(getListenerDataFineGrainedMap(), subsystem);
    }

    public List getCorseGrainedListeners(MamConstants.Subsystem subsystem) {
        return obtainListOfListenerData(getListenerDataCorseGrainedMap(), subsystem);
    }

    /**
     * Copies the values, so the caller can iterate or modify the result without touching the ID
     * map.
     */
    public Collection getAllListenersData() {
        return new ArrayList(getListenerDataMap().values());
    }

    /**
     * Both granularity maps are scanned because the ID alone does not tell which kind of record it
     * belongs to. Returns the removed record, or null when the ID was not registered.
     */
    public ListenerData removeListener(ChangeListenerID listenerID) {
        removeListener(getListenerDataFineGrainedMap(), listenerID);
        removeListener(getListenerDataCorseGrainedMap(), listenerID);
        return (ListenerData) getListenerDataMap().remove(listenerID);
    }

    public ListenerData getListenerDataById(ChangeListenerID listenerID) {
        return (ListenerData) getListenerDataMap().get(listenerID);
    }

    /**
     * Visits every subsystem's list; lists left empty by the removal stay in the map.
     */
    private void removeListener(Map listenerDataMap, ChangeListenerID listenerID) {
        Iterator itr = listenerDataMap.values().iterator();
        while (itr.hasNext()) {
            removeListener((List) itr.next(), listenerID);
        }
    }

    private void removeListener(List listeners, ChangeListenerID listenerID) {
        Iterator listenersItr = listeners.iterator();
        while (listenersItr.hasNext()) {
            // Matches on the ID the listener reports now, the same call that supplied the key when
            // the record was added.
            if (listenerID.equals(((ListenerData) listenersItr.next()).getListener().getID())) {
                listenersItr.remove();
            }
        }
    }

    public void addListenerData(ListenerDataFineGrained listenerDataFineGrained) {
        addListenerData(getListenerDataFineGrainedMap(), listenerDataFineGrained);
    }

    public void addListenerData(ListenerDataCorseGrained listenerDataCorseGrained) {
        addListenerData(getListenerDataCorseGrainedMap(), listenerDataCorseGrained);
    }

    /**
     * For example, adding a fine-grained record whose listener has ID 7 and subsystem S, when ID 7
     * is absent, appends the record to the fine-grained list for S and maps 7 to it. A second add
     * with ID 7, of either granularity, then throws.
     */
    private void addListenerData(Map listenerDataMap, ListenerData listenerData) {
        if (listenerData == null) {
            throw new IllegalArgumentException("ListenerData is null !!!");
        } else if (getListenerDataMap().get(listenerData.getListener().getID()) != null) {
            throw new NotificationRuntimeException(new StringBuffer().append("listener: ").append(listenerData).append(" with filter: ").append(listenerData.getFilter()).append(" already exists !!!").toString());
        } else {
            // Appends under the subsystem the listener reports, creating the list on first use;
            // insertion order is kept within each subsystem.
            obtainListOfListenerData(listenerDataMap, listenerData.getListener().getSubsystem()).add(listenerData);
            getListenerDataMap().put(listenerData.getListener().getID(), listenerData);
        }
    }

    // Returns the subsystem's list, creating and registering an empty one if absent
    private List obtainListOfListenerData(Map listeners, MamConstants.Subsystem subsystem) {
        List listenerDataFineGrained = (List) listeners.get(subsystem);
        if (listenerDataFineGrained != null) {
            return listenerDataFineGrained;
        }
        listenerDataFineGrained = new ArrayList(5);
        listeners.put(subsystem, listenerDataFineGrained);
        return listenerDataFineGrained;
    }

    private Map getListenerDataFineGrainedMap() {
        return this._listenerDataFineGrainedMap;
    }

    private void setListenerDataFineGrainedMap(Map listenerDataFineGrainedMap) {
        this._listenerDataFineGrainedMap = listenerDataFineGrainedMap;
    }

    private Map getListenerDataCorseGrainedMap() {
        return this._listenerDataCorseGrainedMap;
    }

    private void setListenerDataCorseGrainedMap(Map listenerDataCorseGrainedMap) {
        this._listenerDataCorseGrainedMap = listenerDataCorseGrainedMap;
    }

    private Map getListenerDataMap() {
        return this._listenerDataMap;
    }

    private void setListenerDataMap(Map listenerDataMap) {
        this._listenerDataMap = listenerDataMap;
    }
}
