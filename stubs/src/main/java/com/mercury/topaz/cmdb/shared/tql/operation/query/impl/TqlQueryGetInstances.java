// Stand-in for the outside CMDB API: TQL TqlQueryGetInstances.
package com.mercury.topaz.cmdb.shared.tql.operation.query.impl;

public class TqlQueryGetInstances {
}
