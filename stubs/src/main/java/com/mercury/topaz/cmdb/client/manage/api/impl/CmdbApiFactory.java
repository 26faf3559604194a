// Stand-in for the outside CMDB API: gives the API and the notification service of the in-memory CMDB.
package com.mercury.topaz.cmdb.client.manage.api.impl;

import com.mercury.topaz.cmdb.client.manage.api.CmdbApi;
import com.mercury.topaz.cmdb.client.manage.api.CmdbNotification;
import com.mercury.topaz.cmdb.server.manage.CmdbStore;
import com.mercury.topaz.cmdb.shared.base.CmdbException;
import com.mercury.topaz.cmdb.shared.change.CmdbChangeListener;
import com.mercury.topaz.cmdb.shared.change.id.ChangeListenerID;
import com.mercury.topaz.cmdb.shared.manage.CmdbContext;
import com.mercury.topaz.cmdb.shared.manage.CmdbResponse;
import com.mercury.topaz.cmdb.shared.manage.impl.CmdbResponseException;
import com.mercury.topaz.cmdb.shared.manage.operation.CmdbOperation;
import com.mercury.topaz.cmdb.shared.notification.filter.CmdbNotificationFilter;

import java.util.UUID;

public class CmdbApiFactory {

	private static final CmdbApi API = new LocalCmdbApi();
	private static final CmdbNotification NOTIFICATION = new LocalCmdbNotification();

	public static CmdbApi createCMDBAPI() {
		return API;
	}

	public static CmdbNotification createNotificationService() {
		return NOTIFICATION;
	}

	private static class LocalCmdbApi implements CmdbApi {

		public CmdbResponse executeCMDBOperation(CmdbOperation operation, CmdbContext context, boolean synchronous) {
			return executeCMDBOperation(operation, context);
		}

		public CmdbResponse executeCMDBOperation(final CmdbOperation operation, CmdbContext context) {
			CmdbStore store = CmdbStore.get(context.getCustomerID());
			try {
				// one operation at a time per customer, as the server queues them
				try {
					synchronized (store) {
						operation.execute(store);
					}
				} finally {
					store.deliverPending();
				}
			}
			catch (CmdbException e) {
				throw e;
			}
			catch (RuntimeException e) {
				throw new CmdbResponseException(operation.getClass().getName() + " failed: " + e.getMessage(), e, UUID.randomUUID().toString());
			}
			return new CmdbResponse() {
			};
		}
	}

	private static class LocalCmdbNotification implements CmdbNotification {

		public void register(CmdbChangeListener listener, CmdbContext context) {
			register(null, listener, context);
		}

		public void register(CmdbNotificationFilter filter, CmdbChangeListener listener, CmdbContext context) {
			CmdbStore store = CmdbStore.get(context.getCustomerID());
			synchronized (store) {
				store.register(listener, filter);
			}
		}

		public void unregister(ChangeListenerID listenerID, CmdbContext context) {
			CmdbStore store = CmdbStore.get(context.getCustomerID());
			synchronized (store) {
				store.unregister(listenerID);
			}
		}
	}
}
