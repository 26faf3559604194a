// Stand-in for the outside CMDB API: TQL CmdbObjectResultEntry.
package com.mercury.topaz.cmdb.shared.tql.result.resultentry;

public interface CmdbObjectResultEntry extends ObjectResultEntry {
}
