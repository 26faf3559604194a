// Stand-in for the outside CMDB API: a change of a live pattern's result, handed to the TQL listeners.
package com.mercury.topaz.cmdb.shared.tql.change.impl;

import com.mercury.topaz.cmdb.shared.change.CmdbChange;
import com.mercury.topaz.cmdb.shared.change.CmdbChangeListenerFineGrained;
import com.mercury.topaz.cmdb.shared.tql.change.TqlNotificationData;
import com.mercury.topaz.cmdb.shared.tql.change.manage.AbstractTqlChangeListenerFineGrained;
import com.mercury.topaz.cmdb.shared.tql.definition.Pattern;
import com.mercury.topaz.cmdb.shared.tql.definition.id.CmdbPatternID;
import com.mercury.topaz.cmdb.shared.tql.result.TqlResultMap;
import com.mercury.topaz.cmdb.shared.tql.result.version.CmdbVersion;

public class TqlResultChange implements CmdbChange, TqlNotificationData {
	public static final int ADD = 0;
	public static final int REMOVE = 1;
	public static final int UPDATE = 2;

	private final int kind;
	private final Pattern pattern;
	private final TqlResultMap changes;
	private final CmdbVersion version;

	public TqlResultChange(int kind, Pattern pattern, TqlResultMap changes, CmdbVersion version) {
		this.kind = kind;
		this.pattern = pattern;
		this.changes = changes;
		this.version = version;
	}

	public void execute(CmdbChangeListenerFineGrained listener) {
		if (!(listener instanceof AbstractTqlChangeListenerFineGrained)) {
			return;
		}
		AbstractTqlChangeListenerFineGrained tqlListener = (AbstractTqlChangeListenerFineGrained) listener;
		if (kind == ADD) {
			tqlListener.onAdd(this);
		}
		else if (kind == REMOVE) {
			tqlListener.onRemove(this);
		}
		else {
			tqlListener.onUpdate(this);
		}
	}

	public CmdbPatternID getPatternId() {
		return pattern.getID();
	}

	public Pattern getPattern() {
		return pattern;
	}

	public TqlResultMap getChanges() {
		return changes;
	}

	public CmdbVersion getVersion() {
		return version;
	}

	public String toString() {
		return (kind == ADD ? "added to " : kind == REMOVE ? "removed from " : "updated in ") + pattern.getName() + ": " + changes;
	}
}
