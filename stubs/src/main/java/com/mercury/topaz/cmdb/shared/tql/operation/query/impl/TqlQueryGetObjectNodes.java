// Stand-in for the outside CMDB API: TQL TqlQueryGetObjectNodes.
package com.mercury.topaz.cmdb.shared.tql.operation.query.impl;

public class TqlQueryGetObjectNodes {
}
