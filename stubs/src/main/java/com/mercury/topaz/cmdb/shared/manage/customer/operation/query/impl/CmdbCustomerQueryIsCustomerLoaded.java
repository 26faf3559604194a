// Stand-in for the outside CMDB API: asks whether the CMDB holds a customer (the in-memory CMDB loads one on its first call).
package com.mercury.topaz.cmdb.shared.manage.customer.operation.query.impl;

import com.mercury.topaz.cmdb.server.manage.CmdbStore;
import com.mercury.topaz.cmdb.shared.manage.customer.id.CmdbCustomerID;
import com.mercury.topaz.cmdb.shared.manage.operation.impl.AbstractCmdbOperation;

public class CmdbCustomerQueryIsCustomerLoaded extends AbstractCmdbOperation {

	private final CmdbCustomerID _customerID;
	private boolean _customerLoaded;

	public CmdbCustomerQueryIsCustomerLoaded(CmdbCustomerID customerID) {
		_customerID = customerID;
	}

	public void execute(CmdbStore store) {
		_customerLoaded = CmdbStore.isLoaded(_customerID);
	}

	public boolean isCustomerLoaded() {
		return _customerLoaded;
	}
}
