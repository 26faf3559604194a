// Stand-in for the outside CMDB API: a TQL pattern definition was changed.
package com.mercury.topaz.cmdb.shared.tql.change.impl;

import com.mercury.topaz.cmdb.shared.tql.change.manage.AbstractTqlAdminChangeListenerFineGrained;
import com.mercury.topaz.cmdb.shared.tql.definition.Pattern;
import com.mercury.topaz.cmdb.shared.tql.result.version.CmdbVersion;

public class TqlChangeUpdateAdmin extends TqlChangeAdmin {
	private final Pattern previous;

	public TqlChangeUpdateAdmin(Pattern previous, Pattern pattern) {
		super(pattern);
		this.previous = previous;
	}

	public Pattern getPreviousPattern() {
		return previous;
	}

	/** The definition version of the changed pattern. */
	public CmdbVersion.Version getVersion() {
		return getPattern().getPatternVersion();
	}

	void deliver(AbstractTqlAdminChangeListenerFineGrained listener) {
		listener.onUpdate(this);
	}

	public String toString() {
		return "pattern " + getPattern().getName() + " updated";
	}
}
