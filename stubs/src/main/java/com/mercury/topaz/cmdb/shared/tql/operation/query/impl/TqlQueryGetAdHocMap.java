// Stand-in for the outside CMDB API: TQL TqlQueryGetAdHocMap.
package com.mercury.topaz.cmdb.shared.tql.operation.query.impl;

public class TqlQueryGetAdHocMap {
}
