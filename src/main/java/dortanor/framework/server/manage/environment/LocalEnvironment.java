/*
 * Holds per-customer state: settings loaded for the customer ID, the global environment, a
 * scheduler and a cached class model. The constructor loads the settings and creates the
 * notification service and a class-model change listener. startUp fetches the class model,
 * registers the listener so that any class-model change reloads the whole model, and creates the
 * scheduler. shutdown unregisters the listener and drops the cached model, so getScheduler and
 * getClassModel return null before startUp, and getClassModel returns null again after shutdown.
 */
package dortanor.framework.server.manage.environment;

import dortanor.framework.server.base.cfg.SettingsReader;
import dortanor.framework.server.base.cfg.impl.SettingsLoaderFactory;
import dortanor.framework.server.base.itc.queue.BlockingQueue;
import dortanor.framework.server.base.itc.schedule.Scheduler;
import dortanor.framework.server.manage.MamServer;
import dortanor.framework.shared.base.log.MamLogFactory;
import dortanor.framework.shared.manage.customer.id.MamCustomerID;
import dortanor.server.common.cmdb.CmdbFacade;

import com.mercury.infra.utils.logger.Log;
import com.mercury.topaz.cmdb.client.manage.api.CmdbNotification;
import com.mercury.topaz.cmdb.client.manage.api.impl.CmdbApiFactory;
import com.mercury.topaz.cmdb.shared.change.CmdbChanges;
import com.mercury.topaz.cmdb.shared.classmodel.CmdbClassModel;
import com.mercury.topaz.cmdb.shared.classmodel.change.manage.AbstractClassModelChangeListenerCorseGrained;
import com.mercury.topaz.cmdb.shared.classmodel.operation.query.impl.ClassModelQueryGetWholeClassModel;
import com.mercury.topaz.cmdb.shared.manage.CmdbContext;
import com.mercury.topaz.cmdb.shared.manage.customer.id.CmdbCustomerID;
import com.mercury.topaz.cmdb.shared.manage.impl.CmdbContextFactory;

public class LocalEnvironment extends AbstractEnvironment {
	/**
	 * Static and created when the class loads, so it is shared by every customer's environment;
	 * infoLog adds the customer ID to each message.
	 */
	private static Log _mamInfoLog = MamLogFactory.getMamInfoLog();
	private SettingsReader _settingsReader;
	private GlobalEnvironment _globalEnvironment;
	private MamCustomerID _customerID;
	private Scheduler _scheduler;

	/**
	 * Replaced as a whole by initClassModel on startUp and on each change notification; callers
	 * that hold an earlier reference keep the old model.
	 */
	private CmdbClassModel _classModel;

	private CmdbNotification notification;
	private AbstractClassModelChangeListenerCorseGrained _listener;

	public LocalEnvironment(MamCustomerID customerID) {
		setCustomerID(customerID);
		infoLog("LOCAL ENVIRONMENT INITIALIZATION");
		setGlobalEnvironment(MamServer.getCMDBGlobalEnvironment());
		setSettingsReader(SettingsLoaderFactory.createSettingsLoader(getCustomerID()).loadSettingsReader());

		notification = CmdbApiFactory.createNotificationService();
		infoLog("notification service has been created");
		// The listener is keyed by the customer ID converted to the CMDB customer ID type. It
		// reacts to any batch of changes by reloading the full model instead of applying the
		// individual changes.
		_listener = new AbstractClassModelChangeListenerCorseGrained(MamCustomerID.Factory.convert(getCustomerID())) {
			public void onChanges(CmdbChanges cmdbChanges) {
				initClassModel();
			}
		};
		infoLog("ClassModelChangeListener has been created");
		infoLog("LOCAL ENVIRONMENT HAS BEEN INITIALIZED");
	}

	public void startUp() {
		MamLogFactory.getMamInfoLog().info(
				new StringBuffer().append("MAM local environment start up for customer [id=").append(getCustomerID())
						.append("]").toString());
		initClassModel();
		infoLog("ClassModel has been initialized");
		// The model is loaded before the listener is registered, so the cache is filled even if no
		// change ever arrives.
		notification.register(_listener, getCmdbContext());
		infoLog("ClassModelChangeListener has been registered");
		setScheduler(new Scheduler());
	}

	public void shutdown() {
		// Unregisters by the listener's ID, using a new context built the same way as the one used
		// at registration.
		notification.unregister(_listener.getID(), getCmdbContext());
		MamLogFactory.getMamInfoLog().info("ClassModelChangeListener has been unregistered");
		MamLogFactory.getMamInfoLog().info(
				new StringBuffer().append("MAM local environment shutdown for customer [id=").append(getCustomerID())
						.append("]").toString());
		shutdownClassModel();
	}

	private void setSettingsReader(SettingsReader settingsReader) {
		_settingsReader = settingsReader;
	}

	public SettingsReader getSettingsReader() {
		return _settingsReader;
	}

	public GlobalEnvironment getGlobalEnvironment() {
		return _globalEnvironment;
	}

	private void setGlobalEnvironment(GlobalEnvironment globalEnvironment) {
		_globalEnvironment = globalEnvironment;
	}

	public MamCustomerID getCustomerID() {
		return _customerID;
	}

	private void setCustomerID(MamCustomerID customerID) {
		_customerID = customerID;
	}

	public BlockingQueue globalQueueLookup(String taskName) {
		return getGlobalEnvironment().globalQueueLookup(taskName);
	}

	public Scheduler getScheduler() {
		return _scheduler;
	}

	private void setScheduler(Scheduler scheduler) {
		_scheduler = scheduler;
	}

	public CmdbClassModel getClassModel() {
		return _classModel;
	}

	/**
	 * Initialize client class model with the class model returned by ClassModelQueryGetWholeClassModel#getClassModel.
	 */
	final void initClassModel() {
		ClassModelQueryGetWholeClassModel getSchemaOp = new ClassModelQueryGetWholeClassModel(true);
		// The result is read back from the operation object after it has run.
		CmdbFacade.getApi().executeCMDBOperation(getSchemaOp, getCmdbContext());
		_classModel = getSchemaOp.getClassModel();
	}

	private CmdbContext getCmdbContext() {
		CmdbCustomerID cmdbCustomerId = MamCustomerID.Factory.convert(getCustomerID());
		// A new context is built on every call from the converted customer ID and the fixed values
		// shown; none is cached.
		return CmdbContextFactory.createCmdbContext(cmdbCustomerId, 911, "MAM_Viewing_system");
	}

	private void shutdownClassModel() {
		_classModel = null;
	}

	private void infoLog(final String message) {
		_mamInfoLog.info(new StringBuffer().append("[customerId=").append(getCustomerID()).append("] ").append(
				message).toString());
	}
}
