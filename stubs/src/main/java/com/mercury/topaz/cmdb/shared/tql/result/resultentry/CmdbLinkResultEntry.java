// Stand-in for the outside CMDB API: the links a TQL result holds for one link element.
package com.mercury.topaz.cmdb.shared.tql.result.resultentry;

import com.mercury.topaz.cmdb.shared.model.link.CmdbLinks;

public interface CmdbLinkResultEntry extends ResultEntry {
	CmdbLinks getLinks();
}
