// Stand-in for the outside CMDB API: base of the change listeners, holding their id and customer.
package com.mercury.topaz.cmdb.shared.change.manage;

import com.mercury.topaz.cmdb.shared.change.CmdbChangeListener;
import com.mercury.topaz.cmdb.shared.change.id.ChangeListenerID;
import com.mercury.topaz.cmdb.shared.manage.customer.id.CmdbCustomerID;

public abstract class AbstractCmdbChangeListener implements CmdbChangeListener {

	private final ChangeListenerID _id = ChangeListenerID.Factory.create();
	private final CmdbCustomerID _customerID;

	protected AbstractCmdbChangeListener(CmdbCustomerID customerID) {
		_customerID = customerID;
	}

	public ChangeListenerID getID() {
		return _id;
	}

	public CmdbCustomerID getCustomerID() {
		return _customerID;
	}
}
