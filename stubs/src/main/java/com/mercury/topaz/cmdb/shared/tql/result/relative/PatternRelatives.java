// Stand-in for the outside CMDB API: TQL PatternRelatives.
package com.mercury.topaz.cmdb.shared.tql.result.relative;

public interface PatternRelatives {
}
