// Stand-in for the outside CMDB API: gives the API and the notification service of the in-memory CMDB; in a JVM that serves no CMDB of its own, the API runs each operation on the CMDB that the server serves in naming.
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

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Hashtable;
import java.util.UUID;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.jboss.naming.Util;

public class CmdbApiFactory {

	private static final CmdbApi API = new LocalCmdbApi();
	private static final CmdbNotification NOTIFICATION = new LocalCmdbNotification();

	/** The name in naming of the CMDB that the server serves to the other JVMs. */
	private static final String JNDI_NAME = "cmdb/CmdbApi";

	/** The CMDB that this JVM serves (held so that it stays exported), else the server's, looked up once. */
	private static Server served, server;

	private static boolean lookedUp;

	public static CmdbApi createCMDBAPI() {
		return API;
	}

	/** Serves this JVM's CMDB to the other JVMs: binds it in naming, exported with java.rmi. */
	public static synchronized void serve(Context naming) throws NamingException, RemoteException {
		served = new ServerImpl();
		Util.bind(naming, JNDI_NAME, UnicastRemoteObject.exportObject(served, 0));
	}

	/** The server's CMDB, from the naming of jndi.properties; none in the server itself, or where naming has none. */
	private static synchronized Server server() {
		if (served == null && !lookedUp) {
			lookedUp = true;
			Hashtable<String, String> environment = new Hashtable<>();
			environment.put("jnp.disableDiscovery", "true");
			try {
				server = (Server) new InitialContext(environment).lookup(JNDI_NAME);
			}
			catch (NamingException e) {
				// no server: this JVM's own store
			}
		}
		return served == null ? server : null;
	}

	/** Runs an operation on this JVM's CMDB and gives it back, with its results. */
	public interface Server extends Remote {

		CmdbOperation execute(CmdbOperation operation, CmdbContext context) throws RemoteException;
	}

	private static class ServerImpl implements Server {

		public CmdbOperation execute(CmdbOperation operation, CmdbContext context) {
			API.executeCMDBOperation(operation, context);
			return operation;
		}
	}

	public static CmdbNotification createNotificationService() {
		return NOTIFICATION;
	}

	private static class LocalCmdbApi implements CmdbApi {

		public CmdbResponse executeCMDBOperation(CmdbOperation operation, CmdbContext context, boolean synchronous) {
			return executeCMDBOperation(operation, context);
		}

		public CmdbResponse executeCMDBOperation(final CmdbOperation operation, CmdbContext context) {
			Server server = server();
			if (server != null) {
				try {
					copyResults(server.execute(operation, context), operation);
				}
				catch (RemoteException e) {
					throw new CmdbResponseException(operation.getClass().getName() + " failed: " + e.getMessage(), e, UUID.randomUUID().toString());
				}
				return new CmdbResponse() {
				};
			}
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

	/** Sets the caller's operation to the state of the one that ran, where the operation keeps its results. */
	private static void copyResults(CmdbOperation ran, CmdbOperation operation) {
		try {
			for (Class<?> type = operation.getClass(); type != null; type = type.getSuperclass()) {
				for (Field field : type.getDeclaredFields()) {
					if (!Modifier.isStatic(field.getModifiers())) {
						field.setAccessible(true);
						field.set(operation, field.get(ran));
					}
				}
			}
		}
		catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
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
