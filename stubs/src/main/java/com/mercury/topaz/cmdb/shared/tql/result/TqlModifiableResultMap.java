// Stand-in for the outside CMDB API: a TQL result that can be filled.
package com.mercury.topaz.cmdb.shared.tql.result;

import com.mercury.topaz.cmdb.shared.model.link.CmdbLink;
import com.mercury.topaz.cmdb.shared.model.link.CmdbLinks;
import com.mercury.topaz.cmdb.shared.model.object.CmdbObject;
import com.mercury.topaz.cmdb.shared.model.object.CmdbObjects;
import com.mercury.topaz.cmdb.shared.tql.definition.id.PatternElementNumber;
import com.mercury.topaz.cmdb.shared.tql.result.version.CmdbVersion;

public interface TqlModifiableResultMap extends TqlResultMap {
	void addObject(PatternElementNumber number, CmdbObject object);

	void addObjects(PatternElementNumber number, CmdbObjects objects);

	void addLink(PatternElementNumber number, CmdbLink link);

	void addLinks(PatternElementNumber number, CmdbLinks links);

	void setVersion(CmdbVersion version);
}
