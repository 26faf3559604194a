package dortanor.framework.shared.change.id;

import java.io.Serializable;

/**
 * The unique id of a registered change listener, by which it is found and unregistered.
 * Two ids are equal when they hold the same string.
 */
public interface ChangeListenerID extends Serializable {

	/**
	 * A single shared factory instance, reached as ChangeListenerID.Factory.
	 */
	ChangeListenerID.Factory Factory = new ChangeListenerID.Factory();

	class Factory {

		/**
		 * Static, so it is shared by every Factory instance; it is read and changed only under the
		 * Factory class lock.
		 */
		private static long _counter = 0;

		/**
		 * Creates an id that no other listener of this server has.
		 */
		public ChangeListenerID createChangeListenerID() {
			long number;
			synchronized (Factory.class) {
				// Each call gets a different number, so two ids from one run differ even within
				// one millisecond. Example id: "<millis>-7".
				number = ++_counter;
			}
			return new ChangeListenerIDImpl(new StringBuffer().append(System.currentTimeMillis())
					.append('-').append(number).toString());
		}

		private static class ChangeListenerIDImpl implements ChangeListenerID {

			private String _id;

			ChangeListenerIDImpl(String id) {
				_id = id;
			}

			public boolean equals(Object o) {
				if (this == o) {
					return true;
				}
				// Only this implementation is compared. Two ids are equal exactly when their
				// strings are equal, matching hashCode.
				if (!(o instanceof ChangeListenerIDImpl)) {
					return false;
				}
				return _id.equals(((ChangeListenerIDImpl) o)._id);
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
