// Stand-in for the outside CMDB API: TQL TqlQueryGetResultMap.
package com.mercury.topaz.cmdb.shared.tql.operation.query.impl;

public class TqlQueryGetResultMap {
}
