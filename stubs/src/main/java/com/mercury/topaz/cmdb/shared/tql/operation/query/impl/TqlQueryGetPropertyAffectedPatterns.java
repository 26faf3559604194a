// Stand-in for the outside CMDB API: TQL TqlQueryGetPropertyAffectedPatterns.
package com.mercury.topaz.cmdb.shared.tql.operation.query.impl;

public class TqlQueryGetPropertyAffectedPatterns {
}
