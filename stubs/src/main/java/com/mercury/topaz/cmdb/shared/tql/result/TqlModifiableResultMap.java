// Stand-in for the outside CMDB API: TQL TqlModifiableResultMap.
package com.mercury.topaz.cmdb.shared.tql.result;

public interface TqlModifiableResultMap extends TqlResultMap {
}
