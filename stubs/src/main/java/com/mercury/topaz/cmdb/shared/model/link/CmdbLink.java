// Stand-in for the outside CMDB API: a directed link of a class between two configuration items.
package com.mercury.topaz.cmdb.shared.model.link;

import com.mercury.topaz.cmdb.shared.model.data.CmdbData;
import com.mercury.topaz.cmdb.shared.model.link.id.CmdbLinkID;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

public interface CmdbLink extends CmdbData {

	CmdbLinkID getID();

	CmdbObjectID getEnd1();

	CmdbObjectID getEnd2();
}
