// Stand-in for the outside CMDB API: TQL AbstractTqlChangeListenerFineGrained.
package com.mercury.topaz.cmdb.shared.tql.change.manage;

public abstract class AbstractTqlChangeListenerFineGrained {
}
