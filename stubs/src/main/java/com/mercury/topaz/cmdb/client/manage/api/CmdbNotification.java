// Stand-in for the outside CMDB API: registers and unregisters change listeners of a customer.
package com.mercury.topaz.cmdb.client.manage.api;

import com.mercury.topaz.cmdb.shared.change.CmdbChangeListener;
import com.mercury.topaz.cmdb.shared.change.id.ChangeListenerID;
import com.mercury.topaz.cmdb.shared.manage.CmdbContext;
import com.mercury.topaz.cmdb.shared.notification.filter.CmdbNotificationFilter;

public interface CmdbNotification {

	void register(CmdbChangeListener listener, CmdbContext context);

	void register(CmdbNotificationFilter filter, CmdbChangeListener listener, CmdbContext context);

	void unregister(ChangeListenerID listenerID, CmdbContext context);
}
