// Stand-in for the outside CMDB API: creates configuration items and collections of them.
package com.mercury.topaz.cmdb.shared.model.object.impl;

import com.mercury.topaz.cmdb.shared.model.data.AbstractCmdbData;
import com.mercury.topaz.cmdb.shared.model.object.CmdbObject;
import com.mercury.topaz.cmdb.shared.model.object.CmdbObjects;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;
import com.mercury.topaz.cmdb.shared.model.property.CmdbProperties;

public class CmdbObjectFactory {

	public static CmdbObject createObject(CmdbObjectID id, String type, CmdbProperties properties) {
		return new CmdbObjectImpl(id, type, properties);
	}

	public static CmdbObjects createObjects() {
		return new CmdbObjectsImpl();
	}

	private static class CmdbObjectImpl extends AbstractCmdbData implements CmdbObject {

		private final CmdbObjectID _id;

		CmdbObjectImpl(CmdbObjectID id, String type, CmdbProperties properties) {
			super(type, properties);
			_id = id;
		}

		public CmdbObjectID getID() {
			return _id;
		}

		public String toString() {
			return "object " + getType() + " " + _id + " " + getProperties();
		}
	}
}
