/*
 * Serializable value object that carries changes, a listener ID and a subscriber ID inside a JMS
 * ObjectMessage. All fields are set once through private setters in the constructor. Only the
 * subscriber ID is validated; changes and listener ID may be null.
 */
package dortanor.framework.shared.notification.service.remote;

import dortanor.framework.shared.change.CmdbChanges;
import dortanor.framework.shared.change.id.ChangeListenerID;

class JMSChangesMessageImpl implements JMSChangesMessage{
    private CmdbChanges _changes;
    private ChangeListenerID _listenerID;
    private String _subscriberID;

    JMSChangesMessageImpl(CmdbChanges changes,
                          ChangeListenerID listenerID,
                          String subscriberID) {
        setChanges(changes);
        setListenerID(listenerID);
        setSubscriberID(subscriberID);
    }

    public CmdbChanges getCmdbChanges() {
        return _changes;
    }

    private void setChanges(CmdbChanges changes) {
        this._changes = changes;
    }

    public ChangeListenerID getListenerID() {
        return _listenerID;
    }

    private void setListenerID(ChangeListenerID listenerID) {
        this._listenerID = listenerID;
    }

    public String getSubscriberID() {
        return _subscriberID;
    }

    private void setSubscriberID(String subscriberID) {
       // A null or empty ID is rejected with IllegalArgumentException, so a message cannot be
       // built without a subscriber.
       if(subscriberID == null || subscriberID.length() == 0) {
            throw new IllegalArgumentException("subscriber id is null or empty");
        }
        this._subscriberID = subscriberID;
    }
    
}
