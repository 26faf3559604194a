// Stand-in for the outside CMDB API: the id of a configuration item.
package com.mercury.topaz.cmdb.shared.model.object.id;

import com.mercury.topaz.cmdb.shared.model.digest.impl.AbstractCMDBDigest;
import com.mercury.topaz.cmdb.shared.model.id.impl.AbstractCMDBIDFactory;

import java.io.ObjectStreamException;
import java.io.Serializable;

public interface CmdbObjectID extends Serializable {

	class Factory {

		/** a new id, unlike any other */
		public static CmdbObjectID createObjectID() {
			return new CmdbObjectIDImpl(AbstractCMDBIDFactory.createRandomStringID());
		}

		/** the id of the object of that class with those key values (given as text, in key order) */
		public static CmdbObjectID createObjectID(String className, String keyValues) {
			return new CmdbObjectIDImpl(AbstractCMDBIDFactory.digest(className + '\u0000' + keyValues));
		}

		/** the id whose toString() gave the string */
		public static CmdbObjectID restoreObjectID(String id) {
			return new CmdbObjectIDImpl(id);
		}

		private static class CmdbObjectIDImpl extends AbstractCMDBDigest implements CmdbObjectID {

			CmdbObjectIDImpl(String digest) {
				super(digest);
			}

			protected Object doReadResolve() throws ObjectStreamException {
				return this;
			}
		}
	}
}
