// Stand-in for the outside CMDB server: creates the id-and-class objects that queries take.
package com.mercury.topaz.cmdb.server.model.graph.object.impl;

import com.mercury.topaz.cmdb.server.model.graph.object.ModelObject;
import com.mercury.topaz.cmdb.shared.model.data.AbstractCmdbData;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

public class ModelObjectFactory {

	public static ModelObject create(CmdbObjectID id, String type) {
		return new ModelObjectImpl(id, type);
	}

	private static class ModelObjectImpl extends AbstractCmdbData implements ModelObject {

		private final CmdbObjectID _id;

		ModelObjectImpl(CmdbObjectID id, String type) {
			super(type, null);
			_id = id;
		}

		public CmdbObjectID getID() {
			return _id;
		}

		public String toString() {
			return "object " + getType() + " " + _id;
		}
	}
}
