/*
 * Serializable contract for the payload of a JMS object message: the owning subscriber, the
 * changes carried and the target listener.
 */
package dortanor.framework.shared.notification.service.remote;

import dortanor.framework.shared.change.CmdbChanges;
import dortanor.framework.shared.change.id.ChangeListenerID;

import java.io.Serializable;

public interface JMSChangesMessage extends Serializable {
    public String getSubscriberID();
    public CmdbChanges getCmdbChanges();
    public ChangeListenerID getListenerID();
}
