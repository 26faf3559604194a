// Stand-in for the outside CMDB API: TQL TqlQueryIsInPatternResult.
package com.mercury.topaz.cmdb.shared.tql.operation.query.impl;

public class TqlQueryIsInPatternResult {
}
