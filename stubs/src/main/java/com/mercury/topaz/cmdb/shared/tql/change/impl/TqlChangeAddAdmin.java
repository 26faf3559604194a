// Stand-in for the outside CMDB API: a TQL pattern was created.
package com.mercury.topaz.cmdb.shared.tql.change.impl;

import com.mercury.topaz.cmdb.shared.tql.change.manage.AbstractTqlAdminChangeListenerFineGrained;
import com.mercury.topaz.cmdb.shared.tql.definition.Pattern;

public class TqlChangeAddAdmin extends TqlChangeAdmin {
	public TqlChangeAddAdmin(Pattern pattern) {
		super(pattern);
	}

	void deliver(AbstractTqlAdminChangeListenerFineGrained listener) {
		listener.onAdd(this);
	}

	public String toString() {
		return "pattern " + getPattern().getName() + " created";
	}
}
