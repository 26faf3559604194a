// Stand-in for the outside CMDB API: TQL TqlResultMap.
package com.mercury.topaz.cmdb.shared.tql.result;

public interface TqlResultMap {
}
