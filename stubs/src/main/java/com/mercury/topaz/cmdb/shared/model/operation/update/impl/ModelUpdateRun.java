// Stand-in for the outside CMDB server: applies the steps of a model update to the store and gathers its changes.
package com.mercury.topaz.cmdb.shared.model.operation.update.impl;

import com.mercury.topaz.cmdb.server.manage.CmdbStore;
import com.mercury.topaz.cmdb.shared.base.CmdbException;
import com.mercury.topaz.cmdb.shared.change.CmdbChange;
import com.mercury.topaz.cmdb.shared.change.impl.CmdbChangesImpl;
import com.mercury.topaz.cmdb.shared.classmodel.impl.ClassModels;
import com.mercury.topaz.cmdb.shared.model.change.ModelChange;
import com.mercury.topaz.cmdb.shared.model.change.ModelChangeListenerFineGrained;
import com.mercury.topaz.cmdb.shared.model.data.CmdbData;
import com.mercury.topaz.cmdb.shared.model.link.CmdbLink;
import com.mercury.topaz.cmdb.shared.model.link.id.CmdbLinkID;
import com.mercury.topaz.cmdb.shared.model.link.impl.CmdbLinkFactory;
import com.mercury.topaz.cmdb.shared.model.object.CmdbObject;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;
import com.mercury.topaz.cmdb.shared.model.object.impl.CmdbObjectFactory;
import com.mercury.topaz.cmdb.shared.model.operation.update.impl.bulk.info.ModelUpdateBulkInfoImpl;
import com.mercury.topaz.cmdb.shared.model.property.CmdbProperties;
import com.mercury.topaz.cmdb.shared.model.property.CmdbProperty;
import com.mercury.topaz.cmdb.shared.model.property.impl.CmdbPropertyFactory;
import com.mercury.topaz.cmdb.shared.util.iterator.ReadOnlyIterator;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ModelUpdateRun {

	private static final int ADDED = 0;
	private static final int UPDATED = 1;
	private static final int REMOVED = 2;

	private final CmdbStore _store;
	private List<CmdbChange> _changes = new ArrayList<>();
	private ModelUpdateBulkInfoImpl _info = new ModelUpdateBulkInfoImpl();

	public ModelUpdateRun(CmdbStore store) {
		_store = store;
	}

	public CmdbStore getStore() {
		return _store;
	}

	public ModelUpdateBulkInfoImpl getInfo() {
		return _info;
	}

	public boolean hasObject(CmdbObjectID id) {
		return _store.objects().containsKey(id);
	}

	public boolean hasLink(CmdbLinkID id) {
		return _store.links().containsKey(id);
	}

	/** true when both ends of the link are stored */
	public boolean hasEnds(CmdbLink link) {
		return hasObject(link.getEnd1()) && hasObject(link.getEnd2());
	}

	/** the object takes the default values of its class for the properties it does not give */
	public void addObject(CmdbObject object) {
		object = CmdbObjectFactory.createObject(object.getID(), object.getType(), merge(ClassModels.defaults(_store, object.getType()), object));
		_store.objects().put(object.getID(), object);
		changed(ModelChange.Kind.ADD, object);
		_info.countObject(object.getType(), ADDED);
	}

	/** the stored object takes the given class and properties; properties not given keep their values */
	public void updateObject(CmdbObject object) {
		CmdbObject stored = _store.objects().get(object.getID());
		CmdbObject updated = CmdbObjectFactory.createObject(object.getID(), object.getType(), merge(stored.getProperties(), object));
		_store.objects().put(updated.getID(), updated);
		changed(ModelChange.Kind.UPDATE, updated);
		_info.countObject(updated.getType(), UPDATED);
	}

	/** removes the object and the links at either of its ends */
	public void removeObject(CmdbObjectID id) {
		for (CmdbLink link : new ArrayList<>(_store.links().values())) {
			if (link.getEnd1().equals(id) || link.getEnd2().equals(id)) {
				removeLink(link.getID());
			}
		}
		CmdbObject removed = _store.objects().remove(id);
		changed(ModelChange.Kind.REMOVE, removed);
		_info.countObject(removed.getType(), REMOVED);
	}

	public void addLink(CmdbLink link) {
		if (!hasEnds(link)) {
			throw new CmdbException("link " + link + " cannot be added: an end is not in the CMDB");
		}
		link = CmdbLinkFactory.createLink(link.getID(), link.getEnd1(), link.getEnd2(), link.getType(), merge(ClassModels.defaults(_store, link.getType()), link));
		_store.links().put(link.getID(), link);
		changed(ModelChange.Kind.ADD, link);
		_info.countLink(link.getType(), ADDED);
	}

	public void updateLink(CmdbLink link) {
		CmdbLink stored = _store.links().get(link.getID());
		CmdbLink updated = CmdbLinkFactory.createLink(link.getID(), stored.getEnd1(), stored.getEnd2(), link.getType(), merge(stored.getProperties(), link));
		_store.links().put(updated.getID(), updated);
		changed(ModelChange.Kind.UPDATE, updated);
		_info.countLink(updated.getType(), UPDATED);
	}

	public void removeLink(CmdbLinkID id) {
		CmdbLink removed = _store.links().remove(id);
		changed(ModelChange.Kind.REMOVE, removed);
		_info.countLink(removed.getType(), REMOVED);
	}

	/** a mark to roll back to */
	public Object mark() {
		return new Mark(this);
	}

	/** puts the store, the changes and the counts back as they were at the mark */
	public void rollback(Object mark) {
		Mark m = (Mark) mark;
		synchronized (_store.objects()) {
			_store.objects().clear();
			_store.objects().putAll(m._objects);
		}
		synchronized (_store.links()) {
			_store.links().clear();
			_store.links().putAll(m._links);
		}
		_changes = m._changes;
		_info = m._info;
	}

	/** delivers the changes to the model change listeners of the customer, then runs the store's update hooks */
	public void finish() {
		CmdbChangesImpl changes = new CmdbChangesImpl();
		for (CmdbChange change : _changes) {
			changes.add(change);
		}
		_store.publish(ModelChangeListenerFineGrained.class, changes);
		_store.runUpdateHooks();
	}

	private void changed(ModelChange.Kind kind, CmdbData data) {
		_changes.add(new ModelChange(kind, data));
	}

	private static CmdbProperties merge(CmdbProperties stored, CmdbData given) {
		CmdbProperties merged = CmdbPropertyFactory.createProperties();
		for (ReadOnlyIterator it = stored.getPropertiesIterator(); it.hasNext();) {
			merged.add((CmdbProperty) it.next());
		}
		for (ReadOnlyIterator it = given.getPropertiesIterator(); it.hasNext();) {
			merged.add((CmdbProperty) it.next());
		}
		return merged;
	}

	private static final class Mark {
		final Map<CmdbObjectID, CmdbObject> _objects;
		final Map<CmdbLinkID, CmdbLink> _links;
		final List<CmdbChange> _changes;
		final ModelUpdateBulkInfoImpl _info;

		Mark(ModelUpdateRun run) {
			synchronized (run._store.objects()) {
				_objects = new LinkedHashMap<>(run._store.objects());
			}
			synchronized (run._store.links()) {
				_links = new LinkedHashMap<>(run._store.links());
			}
			_changes = new ArrayList<>(run._changes);
			_info = new ModelUpdateBulkInfoImpl(run._info);
		}
	}
}
