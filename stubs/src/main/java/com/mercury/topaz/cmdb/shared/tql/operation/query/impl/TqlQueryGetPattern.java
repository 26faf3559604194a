// Stand-in for the outside CMDB API: TQL TqlQueryGetPattern.
package com.mercury.topaz.cmdb.shared.tql.operation.query.impl;

public class TqlQueryGetPattern {
}
