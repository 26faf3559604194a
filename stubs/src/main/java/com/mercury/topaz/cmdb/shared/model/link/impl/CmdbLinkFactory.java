// Stand-in for the outside CMDB API: creates links and collections of them.
package com.mercury.topaz.cmdb.shared.model.link.impl;

import com.mercury.topaz.cmdb.shared.model.data.AbstractCmdbData;
import com.mercury.topaz.cmdb.shared.model.link.CmdbLink;
import com.mercury.topaz.cmdb.shared.model.link.CmdbLinks;
import com.mercury.topaz.cmdb.shared.model.link.id.CmdbLinkID;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;
import com.mercury.topaz.cmdb.shared.model.property.CmdbProperties;

public class CmdbLinkFactory {

	public static CmdbLink createLink(CmdbLinkID id, CmdbObjectID end1, CmdbObjectID end2, String type) {
		return new CmdbLinkImpl(id, end1, end2, type, null);
	}

	public static CmdbLink createLink(CmdbLinkID id, CmdbObjectID end1, CmdbObjectID end2, String type, CmdbProperties properties) {
		return new CmdbLinkImpl(id, end1, end2, type, properties);
	}

	public static CmdbLinks createLinks() {
		return new CmdbLinksImpl();
	}

	public static CmdbLinks createEmptyLinks() {
		return new CmdbLinksImpl();
	}

	private static class CmdbLinkImpl extends AbstractCmdbData implements CmdbLink {

		private final CmdbLinkID _id;
		private final CmdbObjectID _end1;
		private final CmdbObjectID _end2;

		CmdbLinkImpl(CmdbLinkID id, CmdbObjectID end1, CmdbObjectID end2, String type, CmdbProperties properties) {
			super(type, properties);
			_id = id;
			_end1 = end1;
			_end2 = end2;
		}

		public CmdbLinkID getID() {
			return _id;
		}

		public CmdbObjectID getEnd1() {
			return _end1;
		}

		public CmdbObjectID getEnd2() {
			return _end2;
		}

		public String toString() {
			return "link " + getType() + " " + _id + " (" + _end1 + " -> " + _end2 + ") " + getProperties();
		}
	}
}
