// Stand-in for the outside CMDB API: one change made in the CMDB; it hands itself to the matching callback of a listener.
package com.mercury.topaz.cmdb.shared.change;

import java.io.Serializable;

public interface CmdbChange extends Serializable {

	void execute(CmdbChangeListenerFineGrained listener);
}
