// Stand-in for the outside CMDB server: the class model each customer's store holds, and its staged updates.
package com.mercury.topaz.cmdb.shared.classmodel.impl;

import com.mercury.topaz.cmdb.server.manage.CmdbStore;
import com.mercury.topaz.cmdb.shared.change.CmdbChanges;
import com.mercury.topaz.cmdb.shared.change.impl.CmdbChangesImpl;
import com.mercury.topaz.cmdb.shared.classmodel.CmdbClassModel;
import com.mercury.topaz.cmdb.shared.classmodel.cmdbclass.CmdbClass;
import com.mercury.topaz.cmdb.shared.classmodel.cmdbclass.attribute.CmdbAttribute;
import com.mercury.topaz.cmdb.shared.classmodel.type.typedef.enum_.CmdbEnum;
import com.mercury.topaz.cmdb.shared.classmodel.change.manage.AbstractClassModelChangeListenerCorseGrained;
import com.mercury.topaz.cmdb.shared.classmodel.operation.update.impl.AbstractClassModelUpdate;
import com.mercury.topaz.cmdb.shared.model.property.CmdbProperties;
import com.mercury.topaz.cmdb.shared.model.property.impl.CmdbPropertyFactory;
import com.mercury.topaz.cmdb.shared.util.iterator.ReadOnlyIterator;

import java.util.ArrayList;
import java.util.List;

public final class ClassModels {

	private ClassModels() {
	}

	/** the live class model of the store's customer; it holds only the root class until updates are committed */
	public static CmdbClassModel of(CmdbStore store) {
		return state(store).model;
	}

	/** a copy of the customer's class model as it is now, which later updates leave alone */
	public static CmdbClassModel snapshot(CmdbStore store) {
		State state = state(store);
		synchronized (state) {
			return ClassModelElements.copy(state.model);
		}
	}

	/**
	 * The default value of each attribute of the class that has one, which the CMDB gives an item it
	 * adds (an enumeration's default is its key); none for a class it does not know.
	 */
	public static CmdbProperties defaults(CmdbStore store, String className) {
		CmdbProperties defaults = CmdbPropertyFactory.createProperties();
		CmdbClass cmdbClass = of(store).getClass(className);
		if (cmdbClass == null) {
			return defaults;
		}
		for (ReadOnlyIterator it = cmdbClass.getAllAttributes().getIterator(); it.hasNext();) {
			CmdbAttribute attribute = (CmdbAttribute) it.next();
			if (attribute.getDefaultValue() != null) {
				String type = attribute.getResolvedType() instanceof CmdbEnum ? "integer" : attribute.getType();
				defaults.add(CmdbPropertyFactory.createProperty(attribute.getName(), ClassModelXml.value(type, attribute.getDefaultValue(), attribute.getName())));
			}
		}
		return defaults;
	}

	/** keeps the update until the next commit of the customer */
	public static void stage(CmdbStore store, AbstractClassModelUpdate update) {
		State state = state(store);
		synchronized (state) {
			state.pending.add(update);
		}
	}

	/**
	 * Applies every staged update of the customer, in the order staged, then tells the customer's
	 * class-model listeners. The updates run on a copy: when one fails, the model stays as it was,
	 * the staged updates are dropped and the failure goes to the caller.
	 */
	public static void commit(CmdbStore store) {
		State state = state(store);
		List<AbstractClassModelUpdate> updates;
		synchronized (state) {
			updates = new ArrayList<AbstractClassModelUpdate>(state.pending);
			state.pending.clear();
			if (updates.isEmpty()) {
				return;
			}
			CmdbClassModelImpl working = ClassModelElements.copy(state.model);
			for (AbstractClassModelUpdate update : updates) {
				update.applyTo(working);
			}
			state.model.assign(working);
		}
		CmdbChanges changes = new CmdbChangesImpl();
		for (AbstractClassModelUpdate update : updates) {
			changes.add(new ClassModelChange(update.toString()));
		}
		store.publish(AbstractClassModelChangeListenerCorseGrained.class, changes);
	}

	private static State state(CmdbStore store) {
		return store.part(State.class, State::new);
	}

	private static final class State {
		final CmdbClassModelImpl model = new CmdbClassModelImpl();
		final List<AbstractClassModelUpdate> pending = new ArrayList<AbstractClassModelUpdate>();
	}
}
