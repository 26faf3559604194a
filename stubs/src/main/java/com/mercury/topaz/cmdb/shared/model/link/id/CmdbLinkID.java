// Stand-in for the outside CMDB API: the id of a link between two configuration items.
package com.mercury.topaz.cmdb.shared.model.link.id;

import com.mercury.topaz.cmdb.shared.model.digest.impl.AbstractCMDBDigest;
import com.mercury.topaz.cmdb.shared.model.id.impl.AbstractCMDBIDFactory;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

import java.io.ObjectStreamException;
import java.io.Serializable;

public interface CmdbLinkID extends Serializable {

	class Factory {

		/** a new id, unlike any other */
		public static CmdbLinkID createLinkID() {
			return new CmdbLinkIDImpl(AbstractCMDBIDFactory.createRandomStringID());
		}

		/** the id of the link of that class between the two ends: the same class and ends give the same id */
		public static CmdbLinkID createLinkID(String linkClass, CmdbObjectID end1, CmdbObjectID end2) {
			return new CmdbLinkIDImpl(AbstractCMDBIDFactory.digest(linkClass + '\u0000' + end1 + '\u0000' + end2));
		}

		/** the id whose toString() gave the string */
		public static CmdbLinkID restoreLinkID(String id) {
			return new CmdbLinkIDImpl(id);
		}

		private static class CmdbLinkIDImpl extends AbstractCMDBDigest implements CmdbLinkID {

			CmdbLinkIDImpl(String digest) {
				super(digest);
			}

			protected Object doReadResolve() throws ObjectStreamException {
				return this;
			}
		}
	}
}
