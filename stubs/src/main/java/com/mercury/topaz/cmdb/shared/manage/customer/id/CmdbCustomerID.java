// Stand-in for the outside CMDB API: the id of a customer of the CMDB, defined by its int id.
package com.mercury.topaz.cmdb.shared.manage.customer.id;

import java.io.Serializable;

public interface CmdbCustomerID extends Serializable {

	int getID();

	class Factory {

		public static CmdbCustomerID createCMDBCustomerID(int customerID) {
			return new CmdbCustomerIDImpl(customerID);
		}

		private static class CmdbCustomerIDImpl implements CmdbCustomerID {

			private final int _customerID;

			CmdbCustomerIDImpl(int customerID) {
				_customerID = customerID;
			}

			public int getID() {
				return _customerID;
			}

			public boolean equals(Object o) {
				return o instanceof CmdbCustomerID && ((CmdbCustomerID) o).getID() == _customerID;
			}

			public int hashCode() {
				return _customerID;
			}

			public String toString() {
				return String.valueOf(_customerID);
			}
		}
	}
}
