// Stand-in for the outside CMDB API: a change of a stored TQL pattern definition, handed to the TQL admin listeners.
package com.mercury.topaz.cmdb.shared.tql.change.impl;

import com.mercury.topaz.cmdb.shared.change.CmdbChange;
import com.mercury.topaz.cmdb.shared.change.CmdbChangeListenerFineGrained;
import com.mercury.topaz.cmdb.shared.tql.change.manage.AbstractTqlAdminChangeListenerFineGrained;
import com.mercury.topaz.cmdb.shared.tql.definition.Pattern;
import com.mercury.topaz.cmdb.shared.tql.definition.id.CmdbPatternID;

public abstract class TqlChangeAdmin implements CmdbChange {
	private final Pattern pattern;

	TqlChangeAdmin(Pattern pattern) {
		this.pattern = pattern;
	}

	public Pattern getPattern() {
		return pattern;
	}

	public CmdbPatternID getPatternId() {
		return pattern.getID();
	}

	public void execute(CmdbChangeListenerFineGrained listener) {
		if (listener instanceof AbstractTqlAdminChangeListenerFineGrained) {
			deliver((AbstractTqlAdminChangeListenerFineGrained) listener);
		}
	}

	abstract void deliver(AbstractTqlAdminChangeListenerFineGrained listener);
}
