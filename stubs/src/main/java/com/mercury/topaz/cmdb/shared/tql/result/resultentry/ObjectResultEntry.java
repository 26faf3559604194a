// Stand-in for the outside CMDB API: TQL ObjectResultEntry.
package com.mercury.topaz.cmdb.shared.tql.result.resultentry;

public interface ObjectResultEntry extends ResultEntry {
}
