// Stand-in for the outside CMDB API: TQL TqlQueryGetRelatives.
package com.mercury.topaz.cmdb.shared.tql.operation.query.impl;

public class TqlQueryGetRelatives {
}
