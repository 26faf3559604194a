// Stand-in for the outside CMDB API: TQL TqlQueryGetNeighborsGraph.
package com.mercury.topaz.cmdb.shared.tql.operation.query.impl;

public class TqlQueryGetNeighborsGraph {
}
