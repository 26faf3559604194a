// Stand-in for the outside CMDB API: TQL TqlQueryGetAdHocGraph.
package com.mercury.topaz.cmdb.shared.tql.operation.query.impl;

public class TqlQueryGetAdHocGraph {
}
