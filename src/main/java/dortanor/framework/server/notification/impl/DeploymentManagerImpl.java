/*
 * Forwards every notification call of one customer to a single concurrent notification service
 * created in the constructor, with this manager as the executor of its publish commands. startUp
 * and shutdown start and stop the service and then log a line with the customer ID. The register
 * overloads, unregister and publishChanges pass their arguments through unchanged.
 */
package dortanor.framework.server.notification.impl;

import dortanor.framework.server.manage.environment.LocalEnvironment;
import dortanor.framework.server.manage.subsystem.AbstractSubsystemManager;
import dortanor.framework.server.notification.DeploymentManager;
import dortanor.framework.server.notification.service.local.LocalNotificationServiceFactory;
import dortanor.framework.shared.base.MamConstants;
import dortanor.framework.shared.base.log.MamLogFactory;
import dortanor.framework.shared.change.CmdbChangeListenerCorseGrained;
import dortanor.framework.shared.change.CmdbChangeListenerFineGrained;
import dortanor.framework.shared.change.CmdbChanges;
import dortanor.framework.shared.change.id.ChangeListenerID;
import dortanor.framework.shared.manage.MamContext;
import dortanor.framework.shared.notification.filter.CmdbNotificationFilter;
import dortanor.framework.shared.notification.service.CmdbNotificationService;

import java.util.Set;

/**
 * Deployment manager of one customer: it keeps the customer's change listeners in a local
 * notification service and publishes committed changes to them. Publishing is concurrent: each
 * listener's changes are sent as a command to the publisher task bound to that listener.
 */
class DeploymentManagerImpl extends AbstractSubsystemManager implements DeploymentManager {

	/**
	 * Set once in the constructor and never null, since the only setter is private and rejects
	 * null.
	 */
	private CmdbNotificationService _notificationService;

	/**
	 * The publish task names are handed to the service factory as they are; this class neither
	 * checks nor keeps them.
	 */
	DeploymentManagerImpl(LocalEnvironment localEnvironment, Set publishTaskNames) {
		super(localEnvironment);
		// This manager executes the publish commands for the customer, so it is the service's
		// operation executor.
		setNotificationService(LocalNotificationServiceFactory.createConcurrent(this, publishTaskNames));
	}

	public void startUp() {
		// The service is started first, so if it throws, the success line is never logged.
		getNotificationService().startUp();
		MamLogFactory.getMamInfoLog().info(new StringBuffer().append("[customerId=").append(getCustomerID())
				.append("] deployment manager is started up properly !!!").toString());
	}

	/**
	 * Unregisters and shuts down every listener still registered.
	 */
	public void shutdown() {
		getNotificationService().shutdown();
		MamLogFactory.getMamInfoLog().info(new StringBuffer().append("[customerId=").append(getCustomerID())
				.append("] deployment manager is shutdown properly !!!").toString());
	}

	public void publishChanges(MamConstants.Subsystem publishLevel, final CmdbChanges changes) {
		// The service takes the changes before the publish level, the reverse of this method's
		// parameter order.
		getNotificationService().onChanges(changes, publishLevel);
	}

	public void register(CmdbNotificationFilter filter, CmdbChangeListenerFineGrained fineGrainedListener,
			MamContext context) {
		// The four register overloads differ only in whether a filter is given and in the
		// listener's grain; each goes to the service overload of the same shape.
		getNotificationService().register(filter, fineGrainedListener, context);
	}

	public void register(CmdbChangeListenerFineGrained fineGrainedListener, MamContext context) {
		getNotificationService().register(fineGrainedListener, context);
	}

	public void register(CmdbNotificationFilter filter, CmdbChangeListenerCorseGrained corseGrainedListener,
			MamContext context) {
		getNotificationService().register(filter, corseGrainedListener, context);
	}

	public void register(CmdbChangeListenerCorseGrained corseGrainedListener, MamContext context) {
		getNotificationService().register(corseGrainedListener, context);
	}

	public void unregister(ChangeListenerID listenerId, MamContext context) {
		// Listeners are removed by their ID, not by the listener object.
		getNotificationService().unregister(listenerId, context);
	}

	private CmdbNotificationService getNotificationService() {
		return _notificationService;
	}

	private void setNotificationService(CmdbNotificationService notificationService) {
		if (notificationService == null) {
			throw new IllegalArgumentException("notification service is null !!!");
		}
		_notificationService = notificationService;
	}
}
