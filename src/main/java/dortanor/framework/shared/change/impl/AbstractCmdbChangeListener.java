package dortanor.framework.shared.change.impl;

import dortanor.framework.shared.base.MamConstants;
import dortanor.framework.shared.base.log.MamLogFactory;
import dortanor.framework.shared.change.CmdbChangeListener;
import dortanor.framework.shared.change.id.ChangeListenerID;
import dortanor.framework.shared.manage.customer.id.MamCustomerID;

import com.mercury.infra.utils.logger.Log;

/**
 * Base for change listeners: keeps the subsystem whose changes the listener hears, the customer it
 * belongs to, and a unique id given at construction.
 */
public abstract class AbstractCmdbChangeListener implements CmdbChangeListener {

    private static Log _notificationLog = MamLogFactory.getNotificationLog();

    private MamConstants.Subsystem _subsystem;

    private MamCustomerID _customerID;

    private ChangeListenerID _id;

    protected AbstractCmdbChangeListener(MamConstants.Subsystem subsystem, MamCustomerID customerID) {
        // Subsystem and customer are not checked and may be null; toString then prints "null".
        _subsystem = subsystem;
        _customerID = customerID;
        // Every instance gets a new id, so two listeners with the same subsystem and customer are
        // still told apart.
        _id = ChangeListenerID.Factory.createChangeListenerID();
    }

    public MamConstants.Subsystem getSubsystem() {
        return _subsystem;
    }

    public ChangeListenerID getID() {
        return _id;
    }

    public MamCustomerID getCustomerID() {
        return _customerID;
    }

    /**
     * The listener holds no resources of its own; starting it is only logged.
     */
    public void startUp() {
        // Checked first so the toString text is built only when debug output is on.
        if (_notificationLog.isDebugEnabled()) {
            _notificationLog.debug("listener " + this + " started");
        }
    }

    public void shutdown() {
        if (_notificationLog.isDebugEnabled()) {
            _notificationLog.debug("listener " + this + " shut down");
        }
    }

    public String toString() {
        // Example: "MyListener[id=<millis>-3, subsystem=..., customer=...]" with the full class
        // name.
        return new StringBuffer().append(getClass().getName()).append("[id=").append(getID())
                .append(", subsystem=").append(getSubsystem()).append(", customer=")
                .append(getCustomerID()).append("]").toString();
    }
}
