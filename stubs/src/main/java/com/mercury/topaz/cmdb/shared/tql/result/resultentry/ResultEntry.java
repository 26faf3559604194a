// Stand-in for the outside CMDB API: TQL ResultEntry.
package com.mercury.topaz.cmdb.shared.tql.result.resultentry;

public interface ResultEntry {
}
