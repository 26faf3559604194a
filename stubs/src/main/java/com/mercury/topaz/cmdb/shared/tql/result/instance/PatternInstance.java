// Stand-in for the outside CMDB API: TQL PatternInstance.
package com.mercury.topaz.cmdb.shared.tql.result.instance;

public interface PatternInstance {
}
