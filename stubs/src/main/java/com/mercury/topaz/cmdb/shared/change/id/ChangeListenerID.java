// Stand-in for the outside CMDB API: the id a change listener is registered and unregistered by.
package com.mercury.topaz.cmdb.shared.change.id;

import java.io.Serializable;
import java.util.UUID;

public interface ChangeListenerID extends Serializable {

	class Factory {

		public static ChangeListenerID create() {
			return new ChangeListenerIDImpl(UUID.randomUUID().toString());
		}

		private static class ChangeListenerIDImpl implements ChangeListenerID {

			private final String _id;

			ChangeListenerIDImpl(String id) {
				_id = id;
			}

			public boolean equals(Object o) {
				return o instanceof ChangeListenerIDImpl && ((ChangeListenerIDImpl) o)._id.equals(_id);
			}

			public int hashCode() {
				return _id.hashCode();
			}

			public String toString() {
				return _id;
			}
		}
	}
}
