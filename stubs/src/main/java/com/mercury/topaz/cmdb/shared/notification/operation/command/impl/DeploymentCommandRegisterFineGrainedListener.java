// Stand-in for the outside CMDB API: an operation that registers a fine-grained change listener, with a filter, for the calling customer.
package com.mercury.topaz.cmdb.shared.notification.operation.command.impl;

import com.mercury.topaz.cmdb.server.manage.CmdbStore;
import com.mercury.topaz.cmdb.shared.change.CmdbChangeListenerFineGrained;
import com.mercury.topaz.cmdb.shared.manage.operation.impl.AbstractCmdbOperation;
import com.mercury.topaz.cmdb.shared.notification.filter.CmdbNotificationFilter;

public class DeploymentCommandRegisterFineGrainedListener extends AbstractCmdbOperation {

	private final CmdbChangeListenerFineGrained _listener;
	private final CmdbNotificationFilter _filter;

	public DeploymentCommandRegisterFineGrainedListener(CmdbChangeListenerFineGrained listener, CmdbNotificationFilter filter) {
		_listener = listener;
		_filter = filter;
	}

	public void execute(CmdbStore store) {
		store.register(_listener, _filter);
	}
}
