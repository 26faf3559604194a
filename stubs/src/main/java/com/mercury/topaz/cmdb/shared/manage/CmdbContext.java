// Stand-in for the outside CMDB API: who calls the CMDB (customer, user, calling application).
package com.mercury.topaz.cmdb.shared.manage;

import com.mercury.topaz.cmdb.shared.manage.customer.id.CmdbCustomerID;

import java.io.Serializable;

public interface CmdbContext extends Serializable {

	CmdbCustomerID getCustomerID();

	int getUserId();

	String getCallerApplicationName();
}
