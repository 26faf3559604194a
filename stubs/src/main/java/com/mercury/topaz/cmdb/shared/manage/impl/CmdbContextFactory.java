// Stand-in for the outside CMDB API: creates the context that names the customer of a CMDB call.
package com.mercury.topaz.cmdb.shared.manage.impl;

import com.mercury.topaz.cmdb.shared.manage.CmdbContext;
import com.mercury.topaz.cmdb.shared.manage.customer.id.CmdbCustomerID;

public class CmdbContextFactory {

	public static CmdbContext createCmdbContext(CmdbCustomerID customerID, int userId, String callerApplicationName) {
		return new CmdbContextImpl(customerID, userId, callerApplicationName);
	}

	private static class CmdbContextImpl implements CmdbContext {

		private final CmdbCustomerID _customerID;
		private final int _userId;
		private final String _callerApplicationName;

		CmdbContextImpl(CmdbCustomerID customerID, int userId, String callerApplicationName) {
			_customerID = customerID;
			_userId = userId;
			_callerApplicationName = callerApplicationName;
		}

		public CmdbCustomerID getCustomerID() {
			return _customerID;
		}

		public int getUserId() {
			return _userId;
		}

		public String getCallerApplicationName() {
			return _callerApplicationName;
		}

		public String toString() {
			return "customer " + _customerID + ", user " + _userId + ", application " + _callerApplicationName;
		}
	}
}
