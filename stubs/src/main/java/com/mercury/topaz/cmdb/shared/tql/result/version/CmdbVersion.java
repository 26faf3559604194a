// Stand-in for the outside CMDB API: TQL CmdbVersion.
package com.mercury.topaz.cmdb.shared.tql.result.version;

public interface CmdbVersion {
}
