// Stand-in for the outside CMDB API: base of the listeners told about created, changed and removed TQL pattern definitions.
package com.mercury.topaz.cmdb.shared.tql.change.manage;

import com.mercury.topaz.cmdb.shared.change.CmdbChangeListenerFineGrained;
import com.mercury.topaz.cmdb.shared.change.manage.AbstractCmdbChangeListener;
import com.mercury.topaz.cmdb.shared.manage.CmdbContext;
import com.mercury.topaz.cmdb.shared.manage.customer.id.CmdbCustomerID;
import com.mercury.topaz.cmdb.shared.manage.impl.CmdbContextFactory;
import com.mercury.topaz.cmdb.shared.tql.change.impl.TqlChangeAddAdmin;
import com.mercury.topaz.cmdb.shared.tql.change.impl.TqlChangeRemoveAdmin;
import com.mercury.topaz.cmdb.shared.tql.change.impl.TqlChangeUpdateAdmin;

public abstract class AbstractTqlAdminChangeListenerFineGrained extends AbstractCmdbChangeListener implements CmdbChangeListenerFineGrained {
	protected AbstractTqlAdminChangeListenerFineGrained(CmdbCustomerID customerID) {
		super(customerID);
	}

	/** A context of the listener's customer, for the calls it makes back. */
	public CmdbContext getContext() {
		return CmdbContextFactory.createCmdbContext(getCustomerID(), 0, getClass().getName());
	}

	public abstract void onAdd(TqlChangeAddAdmin change);

	public abstract void onRemove(TqlChangeRemoveAdmin change);

	public abstract void onUpdate(TqlChangeUpdateAdmin change);
}
