// Stand-in for the outside CMDB server: the in-memory store of one customer.
package com.mercury.topaz.cmdb.server.manage;

import com.mercury.topaz.cmdb.shared.change.CmdbChange;
import com.mercury.topaz.cmdb.shared.change.CmdbChangeListener;
import com.mercury.topaz.cmdb.shared.change.CmdbChangeListenerCorseGrained;
import com.mercury.topaz.cmdb.shared.change.CmdbChangeListenerFineGrained;
import com.mercury.topaz.cmdb.shared.change.CmdbChanges;
import com.mercury.topaz.cmdb.shared.change.id.ChangeListenerID;
import com.mercury.topaz.cmdb.shared.manage.customer.id.CmdbCustomerID;
import com.mercury.topaz.cmdb.shared.model.link.CmdbLink;
import com.mercury.topaz.cmdb.shared.model.link.id.CmdbLinkID;
import com.mercury.topaz.cmdb.shared.model.object.CmdbObject;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;
import com.mercury.topaz.cmdb.shared.notification.filter.CmdbNotificationFilter;
import com.mercury.topaz.cmdb.shared.util.iterator.ReadOnlyIterator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

public final class CmdbStore {

	private static final Map<CmdbCustomerID, CmdbStore> STORES = new ConcurrentHashMap<>();

	/** one per customer, created empty on first use */
	public static CmdbStore get(CmdbCustomerID customerID) {
		return STORES.computeIfAbsent(customerID, CmdbStore::new);
	}

	/** true once the store of that customer exists (the stand-in server loads a customer on its first call) */
	public static boolean isLoaded(CmdbCustomerID customerID) {
		return STORES.containsKey(customerID);
	}

	private final CmdbCustomerID _customerID;
	private final Map<CmdbObjectID, CmdbObject> _objects = Collections.synchronizedMap(new LinkedHashMap<>());
	private final Map<CmdbLinkID, CmdbLink> _links = Collections.synchronizedMap(new LinkedHashMap<>());
	private final Map<Class<?>, Object> _parts = new HashMap<>();
	private final List<Runnable> _updateHooks = new CopyOnWriteArrayList<>();
	private final Map<ChangeListenerID, Registration> _listeners = Collections.synchronizedMap(new LinkedHashMap<>());

	private CmdbStore(CmdbCustomerID customerID) {
		_customerID = customerID;
	}

	public CmdbCustomerID getCustomerID() {
		return _customerID;
	}

	/** live, insertion ordered */
	public Map<CmdbObjectID, CmdbObject> objects() {
		return _objects;
	}

	/** live, insertion ordered */
	public Map<CmdbLinkID, CmdbLink> links() {
		return _links;
	}

	/** per-customer state of another part, created on first use */
	public <T> T part(Class<T> key, Supplier<T> create) {
		synchronized (_parts) {
			Object part = _parts.get(key);
			if (part == null) {
				part = create.get();
				_parts.put(key, part);
			}
			return key.cast(part);
		}
	}

	/** run after every model update */
	public void addUpdateHook(Runnable hook) {
		_updateHooks.add(hook);
	}

	public void runUpdateHooks() {
		for (Runnable hook : _updateHooks) {
			hook.run();
		}
	}

	public void register(CmdbChangeListener listener, CmdbNotificationFilter filter) {
		_listeners.put(listener.getID(), new Registration(listener, filter));
	}

	public boolean unregister(ChangeListenerID listenerID) {
		return _listeners.remove(listenerID) != null;
	}

	/**
	 * Delivers the changes to each registered listener of the given type whose filter (if any) matches them:
	 * fine-grained listeners get start, each change, finish; coarse-grained ones the whole batch.
	 */
	public void publish(final Class<? extends CmdbChangeListener> type, final CmdbChanges changes) {
		if (changes.isEmpty()) {
			return;
		}
		if (Thread.holdsLock(this)) {
			// inside an operation: the listeners are told once the operation has let go of the store,
			// so that a listener may wait on a thread that reads the store
			_pending.get().add(() -> publish(type, changes));
			return;
		}
		for (Registration registration : registrations()) {
			if (!type.isInstance(registration.listener) || (registration.filter != null && !registration.filter.match(changes))) {
				continue;
			}
			if (registration.listener instanceof CmdbChangeListenerFineGrained) {
				CmdbChangeListenerFineGrained listener = (CmdbChangeListenerFineGrained) registration.listener;
				listener.onStartDeployment();
				for (ReadOnlyIterator it = changes.getChangesIterator(); it.hasNext();) {
					((CmdbChange) it.next()).execute(listener);
				}
				listener.onFinishDeployment();
			}
			if (registration.listener instanceof CmdbChangeListenerCorseGrained) {
				((CmdbChangeListenerCorseGrained) registration.listener).onChanges(changes);
			}
		}
	}

	/** tells the listeners of the changes published by the operations this thread ran on the store */
	public void deliverPending() {
		List<Runnable> pending = _pending.get();
		while (!pending.isEmpty()) {
			pending.remove(0).run();
		}
	}

	private final ThreadLocal<List<Runnable>> _pending = ThreadLocal.withInitial(ArrayList::new);

	private List<Registration> registrations() {
		synchronized (_listeners) {
			return new ArrayList<>(_listeners.values());
		}
	}

	private static final class Registration {
		final CmdbChangeListener listener;
		final CmdbNotificationFilter filter;

		Registration(CmdbChangeListener listener, CmdbNotificationFilter filter) {
			this.listener = listener;
			this.filter = filter;
		}
	}
}
