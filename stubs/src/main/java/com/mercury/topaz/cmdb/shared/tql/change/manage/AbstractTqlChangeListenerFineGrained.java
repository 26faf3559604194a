// Stand-in for the outside CMDB API: base of the listeners told about result changes of live TQL patterns.
package com.mercury.topaz.cmdb.shared.tql.change.manage;

import com.mercury.topaz.cmdb.shared.change.CmdbChangeListenerFineGrained;
import com.mercury.topaz.cmdb.shared.change.manage.AbstractCmdbChangeListener;
import com.mercury.topaz.cmdb.shared.manage.CmdbContext;
import com.mercury.topaz.cmdb.shared.manage.customer.id.CmdbCustomerID;
import com.mercury.topaz.cmdb.shared.manage.impl.CmdbContextFactory;
import com.mercury.topaz.cmdb.shared.tql.change.TqlNotificationData;
import com.mercury.topaz.cmdb.shared.tql.definition.Pattern;
import com.mercury.topaz.cmdb.shared.tql.result.version.CmdbVersion;

public abstract class AbstractTqlChangeListenerFineGrained extends AbstractCmdbChangeListener implements CmdbChangeListenerFineGrained {
	protected AbstractTqlChangeListenerFineGrained(CmdbCustomerID customerID) {
		super(customerID);
	}

	/** A context of the listener's customer, for the calls it makes back. */
	public CmdbContext getContext() {
		return CmdbContextFactory.createCmdbContext(getCustomerID(), 0, getClass().getName());
	}

	public abstract void onAdd(TqlNotificationData data);

	public abstract void onRemove(TqlNotificationData data);

	public abstract void onUpdate(TqlNotificationData data);

	/** Told when a result is too big to be sent and has to be read in chunks; the stand-in sends every result whole. */
	public void onChunkedNotification(CmdbVersion version, Pattern pattern) {
	}
}
