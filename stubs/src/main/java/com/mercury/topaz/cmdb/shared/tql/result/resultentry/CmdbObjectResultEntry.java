// Stand-in for the outside CMDB API: the objects a TQL result holds for one node element.
package com.mercury.topaz.cmdb.shared.tql.result.resultentry;

import com.mercury.topaz.cmdb.shared.model.object.CmdbObjects;

public interface CmdbObjectResultEntry extends ObjectResultEntry {
	CmdbObjects getObjects();
}
