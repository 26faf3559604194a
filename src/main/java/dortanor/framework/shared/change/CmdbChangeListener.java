package dortanor.framework.shared.change;

import dortanor.framework.server.base.Lifecycle;
import dortanor.framework.shared.base.MamConstants;
import dortanor.framework.shared.change.id.ChangeListenerID;
import dortanor.framework.shared.manage.customer.id.MamCustomerID;

import java.io.Serializable;

/**
 * To listen to MAM Model changes, user-classes should define coarse-grained or
 * fine-grained listeners by extending the CmdbChangeListenerCorseGrained and
 * CmdbChangeListenerFineGrained classes.
 */
public interface CmdbChangeListener extends Serializable, Lifecycle {
    /**
     * Returns the subsystem to which the listener belongs.
     * @return The subsystem to which the listener belongs.
     */
    public MamConstants.Subsystem getSubsystem();
    
    /**
     * @return The listener unique ID.
     */
    public ChangeListenerID getID();
    
    /**
     * Returns the customer the listener belongs to, so changes can be routed per customer
     * alongside the subsystem and listener ID.
     */
    public MamCustomerID getCustomerID();
}
