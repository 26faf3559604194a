// Stand-in for the outside CMDB API: TQL AbstractTqlAdminChangeListenerFineGrained.
package com.mercury.topaz.cmdb.shared.tql.change.manage;

public abstract class AbstractTqlAdminChangeListenerFineGrained {
}
