// Stand-in for the outside CMDB API: TQL CmdbLinkResultEntry.
package com.mercury.topaz.cmdb.shared.tql.result.resultentry;

public interface CmdbLinkResultEntry extends ResultEntry {
}
