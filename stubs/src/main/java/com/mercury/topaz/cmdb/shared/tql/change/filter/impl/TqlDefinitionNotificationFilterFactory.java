// Stand-in for the outside CMDB API: TQL TqlDefinitionNotificationFilterFactory.
package com.mercury.topaz.cmdb.shared.tql.change.filter.impl;

public class TqlDefinitionNotificationFilterFactory {
}
