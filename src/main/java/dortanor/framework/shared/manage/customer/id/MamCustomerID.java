/*
 * Wraps an int customer ID in a serializable value type and converts it to and from
 * CmdbCustomerID. The implementation class is private, so instances come only from the nested
 * Factory, which is exposed as the constant Factory.
 */
package dortanor.framework.shared.manage.customer.id;

import com.mercury.topaz.cmdb.shared.manage.customer.id.CmdbCustomerID;

import java.io.ObjectStreamException;
import java.io.Serializable;

public interface MamCustomerID extends Serializable {
	
	MamCustomerID.Factory Factory = new MamCustomerID.Factory();

	class Factory {

		public MamCustomerID createMamCustomerID(int customerID) {
			return new MamCustomerIDImpl(customerID);
		}
 
		private static class MamCustomerIDImpl implements MamCustomerID {

			/**
			 * The only state: equals and hashCode use just this int, so two IDs built from 42 are
			 * equal and both hash to 42.
			 */
			int _customerID;

			public MamCustomerIDImpl(int customerID) {
				_customerID = customerID;
			}

			public int getID() {
				return _customerID;

			}

			protected Object doReadResolve() throws ObjectStreamException {
				return Factory.createMamCustomerID(this._customerID);
			}

			public boolean equals(Object o) {
				if (this == o) {
					return true;
				}
				
				if (!(o instanceof MamCustomerIDImpl)) {
					return false;
				}
				MamCustomerIDImpl that = (MamCustomerIDImpl) o;
				if(_customerID != that._customerID){
					return false;
				}
				return true;
			}
			
			public int hashCode() {
				return _customerID ;
			}

			public String toString() {
				return String.valueOf(_customerID);
			}

		}

		/**
		 * Converts through the int, so any MamCustomerID implementation works here; the reverse
		 * conversion below always yields the private implementation.
		 */
		public CmdbCustomerID convert(MamCustomerID mamID) {
			return CmdbCustomerID.Factory.createCMDBCustomerID(mamID.getID());
		}
		public MamCustomerID convert(CmdbCustomerID cmdbID) {
			return  MamCustomerID.Factory.createMamCustomerID(cmdbID.getID());
		}

	}

	int getID();
	

}
