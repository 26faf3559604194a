// Stand-in for the outside CMDB API: a listener that gets the changes of a publish in one call.
package com.mercury.topaz.cmdb.shared.change;

public interface CmdbChangeListenerCorseGrained extends CmdbChangeListener {

	void onChanges(CmdbChanges cmdbChanges);
}
