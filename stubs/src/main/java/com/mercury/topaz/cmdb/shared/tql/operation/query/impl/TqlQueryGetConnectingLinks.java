// Stand-in for the outside CMDB API: TQL TqlQueryGetConnectingLinks.
package com.mercury.topaz.cmdb.shared.tql.operation.query.impl;

public class TqlQueryGetConnectingLinks {
}
