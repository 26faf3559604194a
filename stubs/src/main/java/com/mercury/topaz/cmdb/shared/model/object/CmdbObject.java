// Stand-in for the outside CMDB API: a configuration item.
package com.mercury.topaz.cmdb.shared.model.object;

import com.mercury.topaz.cmdb.shared.model.data.CmdbData;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

public interface CmdbObject extends CmdbData {

	CmdbObjectID getID();
}
