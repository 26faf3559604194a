/*
 * Static entry points that build a new CachDAO as the CacheManager for one customer on each call,
 * and pass two static lookups, the link sequence and the default GUI state rule, straight through
 * to CachDAO.
 */
package dortanor.server.mapserver;

import dortanor.common.system.types.mapsymbols.GuiStateRule;
import dortanor.framework.shared.manage.customer.id.MamCustomerID;
import dortanor.framework.shared.view.manager.CacheManager;

public class CacheManagerFactory {

	public static CacheManager create(MamCustomerID customerId) {
		return new CachDAO(customerId);
	}

	public static int getSequenceForLinks() {
		return CachDAO.getSequenceForLinks();
	}

	public static GuiStateRule getDefaultGuiStateRule() {
		return CachDAO.getDefaultGuiStateRule();
	}
}
