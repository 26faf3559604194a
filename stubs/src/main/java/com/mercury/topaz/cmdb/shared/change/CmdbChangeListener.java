// Stand-in for the outside CMDB API: a listener of CMDB changes, registered for one customer.
package com.mercury.topaz.cmdb.shared.change;

import com.mercury.topaz.cmdb.shared.change.id.ChangeListenerID;
import com.mercury.topaz.cmdb.shared.manage.customer.id.CmdbCustomerID;

import java.io.Serializable;

public interface CmdbChangeListener extends Serializable {

	ChangeListenerID getID();

	CmdbCustomerID getCustomerID();
}
