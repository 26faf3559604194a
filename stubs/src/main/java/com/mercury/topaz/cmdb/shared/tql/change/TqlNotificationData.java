// Stand-in for the outside CMDB API: TQL TqlNotificationData.
package com.mercury.topaz.cmdb.shared.tql.change;

public interface TqlNotificationData {
}
