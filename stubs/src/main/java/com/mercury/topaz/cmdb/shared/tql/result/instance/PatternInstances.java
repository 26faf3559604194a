// Stand-in for the outside CMDB API: TQL PatternInstances.
package com.mercury.topaz.cmdb.shared.tql.result.instance;

public interface PatternInstances {
}
