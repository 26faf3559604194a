/*
 * A lifecycle-managed registry for change listeners. Fine-grained and coarse-grained listeners can
 * each be registered with or without a notification filter, always under a MamContext. A
 * registration is removed later by its ChangeListenerID.
 */
package dortanor.framework.client.manage.api;

import dortanor.framework.server.base.Lifecycle;
import dortanor.framework.shared.change.CmdbChangeListenerCorseGrained;
import dortanor.framework.shared.change.CmdbChangeListenerFineGrained;
import dortanor.framework.shared.change.id.ChangeListenerID;
import dortanor.framework.shared.manage.MamContext;
import dortanor.framework.shared.notification.filter.CmdbNotificationFilter;

public interface MamNotification extends Lifecycle {

	public void register(CmdbNotificationFilter filter, CmdbChangeListenerFineGrained fineGrainedListener,
			MamContext context);

	public void register(CmdbChangeListenerFineGrained fineGrainedListener, MamContext context);

	public void register(CmdbNotificationFilter filter, CmdbChangeListenerCorseGrained corseGrainedListener,
			MamContext context);

	public void register(CmdbChangeListenerCorseGrained corseGrainedListener, MamContext context);

	/**
	 * Removal takes a listener ID rather than the listener object, so callers must keep that ID to
	 * unregister.
	 */
	public void unregister(ChangeListenerID idFilter, MamContext context);
}
