/*
 * Decides whether a menu item is shown: outside the AW flavor it always is, and within it only
 * when the session's active customer is the default customer, as answered by the management API.
 */
package dortanor.server.collectors.utils;

import dortanor.framework.client.manage.api.impl.MamApiFactory;
import dortanor.framework.shared.manage.MamContext;
import dortanor.framework.shared.manage.customer.id.MamCustomerID;
import dortanor.framework.shared.manage.impl.MamContextFactory;
import dortanor.framework.shared.view.operation.query.impl.ViewOperationIsDefaultCustomer;

import com.mercury.topaz.webcore.framework.ApplicationsFramework;
import com.mercury.topaz.webinfra.session.SessionUserData;
import com.mercury.topaz.webinfra.widgets.menu.MenuItemFilterImpl;

import javax.servlet.http.HttpSession;

public class AutoDiscoveryFilter extends MenuItemFilterImpl {
	
	public boolean isVisible(SessionUserData us, HttpSession session) {
		if (!ApplicationsFramework.getFlavor().ifAW()) {
			return true;
		}
		int customerId = us.getActiveCustomerID();
		MamCustomerID mamCustomerId = MamCustomerID.Factory.createMamCustomerID(customerId);
		ViewOperationIsDefaultCustomer operation = new ViewOperationIsDefaultCustomer(customerId);
		MamContext context = MamContextFactory.create(mamCustomerId, 100, "CollectorsITUM");
		// The operation carries its own result, so it is read from the operation after execution
		// rather than from a return value.
		MamApiFactory.createAPI().executeOperation(operation, context, true);
		return operation.getResult();
	}
}
