// Stand-in for the outside CMDB server: reads one stored configuration item with the properties a layout names.
package com.mercury.topaz.cmdb.server.model.operation.query.impl;

import com.mercury.topaz.cmdb.server.manage.CmdbStore;
import com.mercury.topaz.cmdb.server.model.graph.object.ModelObject;
import com.mercury.topaz.cmdb.shared.classmodel.impl.ClassModels;
import com.mercury.topaz.cmdb.shared.manage.operation.impl.AbstractCmdbOperation;
import com.mercury.topaz.cmdb.shared.model.object.CmdbObject;
import com.mercury.topaz.cmdb.shared.model.object.impl.CmdbObjectFactory;
import com.mercury.topaz.cmdb.shared.model.property.CmdbProperties;
import com.mercury.topaz.cmdb.shared.model.property.CmdbProperty;
import com.mercury.topaz.cmdb.shared.model.property.impl.CmdbPropertyFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.layout.ElementLayout;
import com.mercury.topaz.cmdb.shared.util.iterator.ReadOnlyIterator;

import java.util.Set;

public class ModelQueryGetObjectLayout extends AbstractCmdbOperation {

	private final ElementLayout _layout;
	private final ModelObject _object;
	private CmdbObject _outgoingObject;

	public ModelQueryGetObjectLayout(ElementLayout layout, ModelObject object) {
		_layout = layout;
		_object = object;
	}

	public void execute(CmdbStore store) {
		CmdbObject stored = store.objects().get(_object.getID());
		if (stored == null) {
			_outgoingObject = null;
			return;
		}
		Set keys = _layout.getKeys(stored.getType(), ClassModels.of(store));
		CmdbProperties properties = CmdbPropertyFactory.createProperties();
		for (ReadOnlyIterator it = stored.getPropertiesIterator(); it.hasNext();) {
			CmdbProperty property = (CmdbProperty) it.next();
			if (keys == null || keys.contains(property.getKey())) {
				properties.add(property);
			}
		}
		_outgoingObject = CmdbObjectFactory.createObject(stored.getID(), stored.getType(), properties);
	}

	/** the stored object with the properties of the layout; null when it is not stored */
	public CmdbObject getOutgoingObject() {
		return _outgoingObject;
	}
}
