// Stand-in for the outside CMDB API: TQL TqlQueryGetClassAffectedPatterns.
package com.mercury.topaz.cmdb.shared.tql.operation.query.impl;

public class TqlQueryGetClassAffectedPatterns {
}
