// Stand-in for the outside CMDB API: TQL TqlNotificationFilterFactory.
package com.mercury.topaz.cmdb.shared.tql.change.filter.impl;

public class TqlNotificationFilterFactory {
}
