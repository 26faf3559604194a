/*
 * Hands committed changes straight to the listeners manager from the base class, either for every
 * listener of a subsystem or for the single listener with the given id. Start-up and shutdown run
 * the base class steps first and only then write an info line, so the message is logged only when
 * the base step returned without throwing.
 */
package dortanor.framework.server.notification.service.local;

import dortanor.framework.shared.base.MamConstants;
import dortanor.framework.shared.base.log.MamLogFactory;
import dortanor.framework.shared.change.CmdbChanges;
import dortanor.framework.shared.change.id.ChangeListenerID;
import dortanor.framework.shared.notification.service.CmdbNotificationService;
import dortanor.framework.shared.notification.service.ListenersManager;
import dortanor.framework.shared.notification.service.impl.AbstractNotificationService;

/**
 * Notification service of the local server: listeners are kept by the listeners manager, and
 * committed changes are handed to it for dispatching.
 */
class CmdbLocalNotificationServiceImpl extends AbstractNotificationService implements CmdbNotificationService {

	CmdbLocalNotificationServiceImpl(ListenersManager listenersManager) {
		super(listenersManager);
	}

	public void startUp() {
		super.startUp();
		MamLogFactory.getMamInfoLog().info("local notification service is started up properly !!!");
	}

	public void shutdown() {
		super.shutdown();
		MamLogFactory.getMamInfoLog().info("local notification service is shutdown properly !!!");
	}

	public void onChanges(CmdbChanges committedChanges, MamConstants.Subsystem subsystem) {
		// No filtering or copying happens here; the listeners manager decides which listeners get
		// the batch.
		getListenersManager().onChanges(committedChanges, subsystem);
	}

	public void onChanges(CmdbChanges committedChanges, ChangeListenerID listenerId) {
		getListenersManager().onChanges(committedChanges, listenerId);
	}
}
