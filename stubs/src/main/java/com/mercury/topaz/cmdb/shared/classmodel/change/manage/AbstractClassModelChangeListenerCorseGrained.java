// Stand-in for the outside CMDB API: base of the listeners that get each committed class-model change of their customer in one call.
package com.mercury.topaz.cmdb.shared.classmodel.change.manage;

import com.mercury.topaz.cmdb.shared.change.CmdbChangeListenerCorseGrained;
import com.mercury.topaz.cmdb.shared.change.manage.AbstractCmdbChangeListener;
import com.mercury.topaz.cmdb.shared.manage.customer.id.CmdbCustomerID;

public abstract class AbstractClassModelChangeListenerCorseGrained extends AbstractCmdbChangeListener
		implements CmdbChangeListenerCorseGrained {

	protected AbstractClassModelChangeListenerCorseGrained(CmdbCustomerID customerID) {
		super(customerID);
	}
}
