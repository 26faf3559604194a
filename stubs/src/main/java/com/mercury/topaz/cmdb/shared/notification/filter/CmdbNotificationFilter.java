// Stand-in for the outside CMDB API: decides whether a registered listener gets a publish of changes.
package com.mercury.topaz.cmdb.shared.notification.filter;

import com.mercury.topaz.cmdb.shared.change.CmdbChanges;

import java.io.Serializable;

public interface CmdbNotificationFilter extends Serializable {

	boolean match(CmdbChanges changes);
}
