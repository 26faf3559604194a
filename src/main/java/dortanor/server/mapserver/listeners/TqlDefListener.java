/*
 * Reacts to changes in a customer's TQL definitions, for the customer ID converted and handed to
 * the base listener at construction. Only removal has an effect: the views built on the removed
 * pattern are deleted through the local management API. Add events are only logged, and the
 * deployment hooks do nothing.
 */
package dortanor.server.mapserver.listeners;

import dortanor.framework.client.manage.api.MamApi;
import dortanor.framework.client.manage.api.impl.MamApiFactory;
import dortanor.framework.shared.base.log.MamLogFactory;
import dortanor.framework.shared.manage.customer.id.MamCustomerID;
import dortanor.framework.shared.manage.impl.MamContextFactory;
import dortanor.framework.shared.view.operation.update.impl.ViewOperationDeleteViewBecauseOfTql;

import com.mercury.infra.utils.logger.Log;
import com.mercury.topaz.cmdb.shared.tql.change.impl.TqlChangeAddAdmin;
import com.mercury.topaz.cmdb.shared.tql.change.impl.TqlChangeRemoveAdmin;
import com.mercury.topaz.cmdb.shared.tql.change.impl.TqlChangeUpdateAdmin;
import com.mercury.topaz.cmdb.shared.tql.change.manage.AbstractTqlAdminChangeListenerFineGrained;

import org.apache.log4j.Category;

/**
 * Listens to TQL definition changes of a customer.
 * When a TQL definition is removed, the views built on it are deleted.
 */
public class TqlDefListener extends AbstractTqlAdminChangeListenerFineGrained {
	/**
	 * Separate notification log; each event is written both here and to the class category when
	 * debug is on.
	 */
	protected static Log notifLog = MamLogFactory.getNotificationLog();

    protected static Category cat = Category.getInstance(TqlDefListener.class.getName());

    public TqlDefListener(MamCustomerID customerID){
      // The base listener needs the customer ID in its own type, so the ID is converted before
      // being passed up.
      super(MamCustomerID.Factory.convert(customerID));
    }

    public void onAdd(TqlChangeAddAdmin tqlChangeAdd) {
      if(cat.isDebugEnabled()) {
        cat.debug("TqlDefListener got onAdd. castomerId: " + getCustomerID());   }
    }

    public void onRemove(TqlChangeRemoveAdmin tqlChangeRemove) {
        String patternName = tqlChangeRemove.getPattern().getName();
        if(notifLog.isDebugEnabled())
            notifLog.debug("TqlDefListener: onRemove. castomerId: "  + getCustomerID() + ", patternName: " + patternName);
        if (cat.isDebugEnabled())
            cat.debug("TqlDefListener: onRemove. castomerId: "  + getCustomerID() + ", patternName: " + patternName);

        // Failures are logged and not rethrown, so one failed deletion does not escape into the
        // notification caller.
        try {
            //delete views containing the removed pattern
            ViewOperationDeleteViewBecauseOfTql delete = new ViewOperationDeleteViewBecauseOfTql(patternName, false);

            // A new local API instance is created for every removal, and the context is converted
            // from the listener's own context on each call.
            MamApi localApi = MamApiFactory.createAPI(MamApi.LOCAL_TYPE);
            localApi.executeOperation(delete, MamContextFactory.convert(getContext()));
        } catch (Exception e) {
            cat.error("TqlDefListener: onRemove failed. castomerId: "  + getCustomerID() + ", patternName: " + patternName, e);
        }
    }

    public void onUpdate(TqlChangeUpdateAdmin tqlChangeUpdate) {
        String patternName = tqlChangeUpdate.getPattern().getName();
        if(notifLog.isDebugEnabled())
            notifLog.debug("TqlDefListener: onUpdate. castomerId: "  + getCustomerID() + ", patternName: " + patternName);
        if (cat.isDebugEnabled())
            cat.debug("TqlDefListener: onUpdate. castomerId: "  + getCustomerID() + ", patternName: " + patternName);
        tqlChangeUpdate.getPreviousPattern().getState().isActive();
        tqlChangeUpdate.getPattern().getState().isActive();
    }

    public void onStartDeployment() {
    }

    public void onFinishDeployment() {
    }
}
