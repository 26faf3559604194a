// Stand-in for the outside CMDB API: a TQL pattern was removed.
package com.mercury.topaz.cmdb.shared.tql.change.impl;

import com.mercury.topaz.cmdb.shared.tql.change.manage.AbstractTqlAdminChangeListenerFineGrained;
import com.mercury.topaz.cmdb.shared.tql.definition.Pattern;

public class TqlChangeRemoveAdmin extends TqlChangeAdmin {
	public TqlChangeRemoveAdmin(Pattern pattern) {
		super(pattern);
	}

	void deliver(AbstractTqlAdminChangeListenerFineGrained listener) {
		listener.onRemove(this);
	}

	public String toString() {
		return "pattern " + getPattern().getName() + " removed";
	}
}
