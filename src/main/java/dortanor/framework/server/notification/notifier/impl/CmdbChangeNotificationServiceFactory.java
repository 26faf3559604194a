package dortanor.framework.server.notification.notifier.impl;

import dortanor.framework.server.notification.notifier.CmdbChangeNotificationService;
import dortanor.framework.shared.base.MamConstants;
import dortanor.framework.shared.manage.customer.id.MamCustomerID;

/**
 * This class is a factory for creating CmdbChangeNotificationService instances.
 * 
 * 
 */
public class CmdbChangeNotificationServiceFactory {

	/**
	 * Creates and returns a CmdbChangeNotificationService according to the 
	 * given publish level and customer id.
	 * @param publishLevel
	 * @param customerID
	 * @return the created CmdbChangeNotificationService instance.
	 */
	public static CmdbChangeNotificationService create(final MamConstants.Subsystem publishLevel, final MamCustomerID customerID) {
		// Publish level and customer ID go to the listener base class unchanged; each call yields
		// a new service with no subscribers yet.
		final CmdbChangeNotificationService cmdbChangeNotificationService =
			new CmdbChangeNotificationServiceImpl(publishLevel, customerID);
		return cmdbChangeNotificationService;
	}
}
